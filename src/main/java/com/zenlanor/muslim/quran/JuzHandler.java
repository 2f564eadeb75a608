package com.zenlanor.muslim.quran;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * what=1 fills the fragment's list with the thirty juz and shows it.
 */
final class JuzHandler extends Handler {
	/**
	 * Sura and aya where each juz starts, juz 1 first.
	 */
	private static final int[] STARTS = { 1, 1, 2, 142, 2, 253, 3, 93, 4, 24, 4, 148, 5, 82, 6, 111,
			7, 88, 8, 41, 9, 93, 11, 6, 12, 53, 15, 1, 17, 1, 18, 75, 21, 1, 23, 1, 25, 21, 27, 56,
			29, 46, 33, 31, 36, 28, 39, 32, 41, 47, 46, 1, 51, 31, 58, 1, 67, 1, 78, 1 };

	private WeakReference<JuzFragment> fragmentRef;

	JuzHandler(JuzFragment fragment) {
		this.fragmentRef = new WeakReference<JuzFragment>(fragment);
	}

	@Override
	public final void handleMessage(Message msg) {
		JuzFragment fragment = this.fragmentRef.get();
		if (fragment == null || msg.what != 1) {
			return;
		}
		for (int i = 0; i < STARTS.length; i += 2) {
			fragment.juzList.add(new JuzItem(i / 2 + 1, STARTS[i], STARTS[i + 1]));
		}
		fragment.juzAdapter.items = fragment.juzList;
		fragment.listView.setAdapter(fragment.juzAdapter);
	}
}
