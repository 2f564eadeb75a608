/*
 * Shows the juz list inside the shared fragment_sura layout. Every onResume creates a fresh list
 * and adapter, then a background thread sends message 1 to JuzHandler, which holds a reference to
 * this fragment.
 */
package com.zenlanor.muslim.quran;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenlanor.muslim.R;

import java.util.ArrayList;

public class JuzFragment extends Fragment {
	private QuranActivity activity;
	ListView listView;
	JuzAdapter juzAdapter;
	ArrayList<JuzItem> juzList;
	JuzHandler handler = new JuzHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a QuranActivity.
		this.activity = (QuranActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_sura, null);
		listView = (ListView) layout.findViewById(R.id.sura_Listview);
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new list and adapter replace the previous ones on every resume, not only the first.
		juzList = new ArrayList<JuzItem>();
		juzAdapter = new JuzAdapter();
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
