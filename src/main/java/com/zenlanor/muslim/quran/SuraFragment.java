/*
 * Lists the sura chapters in a ListView and opens ReadActivity for the tapped one. onCreateView
 * inflates the layout, hides the ad area and starts a worker thread that queries QuranDatabase and
 * posts the result to SuraHandler. The views are not touched from that thread. onItemClick takes
 * the Sura from the adapter and builds its Intent from the activity kept in onAttach.
 */
package com.zenlanor.muslim.quran;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenlanor.muslim.BaseFragment;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.database.QuranDatabase;

import java.util.ArrayList;

/**
 * The sura tab: the chapters are read off the UI thread and handed to SuraHandler as what=0. A
 * tap opens the reader at the start of that sura.
 */
public class SuraFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	ArrayList suras = new ArrayList();
	ListView listView;
	SuraAdapter adapter = new SuraAdapter(this);
	SuraHandler handler = new SuraHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so onItemClick can build the Intent after attach.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_sura, null);
		listView = (ListView) layout.findViewById(R.id.sura_Listview);
		listView.setOnItemClickListener(this);
		// The ad container is always hidden on this tab.
		layout.findViewById(R.id.ad_layout).setVisibility(View.GONE);
		// A new thread runs each time the view is created, so the database query stays off the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = 0;
				// getChapters runs on the worker thread; its list is the message payload.
				message.obj = QuranDatabase.getInstance().getChapters();
				handler.sendMessage(message);
			}
		}).start();
		return layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is resolved through the adapter, so a tap reads whatever list the adapter
		// holds at that moment.
		Sura sura = adapter.getSura(position);
		Intent intent = new Intent(activity, ReadActivity.class);
		// The reader gets the sura number and translated name under these two keys.
		intent.putExtra("suraId", sura.getNumber());
		intent.putExtra("suraName", sura.getTranslationName());
		startActivity(intent);
	}
}
