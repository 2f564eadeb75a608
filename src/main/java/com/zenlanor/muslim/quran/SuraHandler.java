/*
 * Receives the loaded sura list for SuraFragment and attaches the adapter to the fragment's list
 * view; code 0 is the only message handled.
 */
package com.zenlanor.muslim.quran;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class SuraHandler extends Handler{
	private WeakReference<Fragment> fragmentRef = null;
	public SuraHandler(Fragment fragment) {
		this.fragmentRef = new WeakReference<Fragment>(fragment);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		SuraFragment fragment = (SuraFragment) this.fragmentRef.get();
		if (fragment == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			fragment.suras = (ArrayList) msg.obj;
			// A null list becomes empty so SuraAdapter.getCount returns 0 instead of failing.
			if (fragment.suras == null)
					fragment.suras = new ArrayList();
			fragment.listView.setAdapter(fragment.adapter);
			fragment.adapter.notifyDataSetChanged();
			break;
		}
	}
}
