/*
 * Lists saved bookmarks after a leading row for the last-read place, and opens ReadActivity at the
 * chosen verse. onResume reads bookmarks from QuranDatabase on a background thread and hands them
 * to BookmarkHandler as message 0, and a confirmed long-press sends message 1 with the index to
 * delete. Both click handlers map list position p to bookmark index p - 1 because of that leading
 * row. The banner ad is requested only while the network is connected, and the fragment then
 * registers as an AdVisibilityListener so that its show and hide slide the ad layout in or hide
 * it.
 */
package com.zenlanor.muslim.quran;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenlanor.muslim.BaseFragment;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.ads.AdVisibilityListener;
import com.zenlanor.muslim.ads.AdVisibilityNotifier;
import com.zenlanor.muslim.database.QuranDatabase;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.util.AdHelper;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.view.AlertBuilder;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class BookmarkFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdVisibilityListener {
	QuranActivity quranActivity;
	ListView listView;
	BookmarkAdapter bookmarkAdapter;
	/**
	 * Created empty in onCreate; the click handlers read it at position - 1, so it must line up
	 * with the list rows that follow the leading row.
	 */
	ArrayList<Bookmark> bookmarks;
	private MoPubView adView;
	private RelativeLayout adLayout;
	
	/**
	 * bookmark db get data handler
	 */
	BookmarkHandler handler = new BookmarkHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any other activity type.
		quranActivity = (QuranActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_sura, null);
		listView = (ListView) layout.findViewById(R.id.sura_Listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adView = (MoPubView) layout.findViewById(R.id.adView);
		adLayout = (RelativeLayout)layout.findViewById(R.id.ad_layout);
		// The ad area stays hidden until show is called.
		adLayout.setVisibility(View.GONE);
		// Without a connection no listener is registered and no banner is loaded, so the ad layout
		// stays hidden for this view.
		if(NetworkUtil2.isNetworkConnected(quranActivity.getApplicationContext())){
			AdVisibilityNotifier.getInstance().addListener(this);
			AdHelper.loadBanner(quranActivity.getApplicationContext(),adView,"YOUR_MOPUB_AD_UNIT_ID");
		}
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here stops show and hide from reaching a destroyed view, and the banner is
		// destroyed along with the view.
		AdVisibilityNotifier.getInstance().removeListener(this);
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookmarks = new ArrayList<Bookmark>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the database off the main thread; if getInstance returns null no message is sent,
		// and the list keeps what it had.
		new Thread(new Runnable() {
			@Override
			public void run() {
				QuranDatabase quranDb = QuranDatabase.getInstance();
				if (quranDb != null) {
					// This local list shadows the field; only the handler receives it here.
					ArrayList<Bookmark> bookmarks = quranDb.getBookmarks();
					Message message = handler.obtainMessage();
					// 0: bookmarks loaded
					message.what = 0;
					message.obj = bookmarks;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(quranActivity, ReadActivity.class);
		// Position 0 is the last-read row; when no sura has been read yet (lastReadSura 0 or less)
		// ReadActivity still starts, but with no extras.
		if (position == 0) {
			int lastReadSura = QuranPrefs.getInstance(quranActivity.getApplicationContext()).getLastReadSura();
			if(lastReadSura > 0){
				// Suras are numbered from 1 while the chapter list is indexed from 0, e.g. sura 2
				// is chapters.get(1).
				Sura sura = bookmarkAdapter.chapters.get(lastReadSura-1);
				intent.putExtra("suraId", QuranPrefs.getInstance(quranActivity.getApplicationContext()).getLastReadSura());
				intent.putExtra("ayaId", QuranPrefs.getInstance(quranActivity.getApplicationContext()).getLastReadAya());
				intent.putExtra("suraName", sura.getTranslationName());
				intent.putExtra("scollPosition", QuranPrefs.getInstance(quranActivity.getApplicationContext()).getLastScrollPosition());
			}
			
		} else {
			Bookmark bookmark = bookmarks.get(position - 1);
			intent.putExtra("suraId", bookmark.getSura());
			intent.putExtra("ayaId", bookmark.getVerse());
			intent.putExtra("suraName", bookmark.getTitle());
			// The scroll position is the zero-based verse index, e.g. verse 5 gives position 4.
			intent.putExtra("scollPosition", bookmark.getVerse() - 1);
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The last-read row at position 0 cannot be deleted, so no dialog is shown for it.
		if (position > 0) {
			// Skips the dialog when the host is finishing, since a dialog cannot be shown on a
			// closing window.
			if (quranActivity.isFinishing()) {
				return false;
			}
			AlertBuilder dialogBuilder = new AlertBuilder(quranActivity);
			dialogBuilder.setTitle(R.string.no_net_title);
			dialogBuilder.setMessage(R.string.delete_bookmark);
			dialogBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Message message = handler.obtainMessage();
							// 1: delete the bookmark at arg1
							message.what = 1;
							// Converts the list position to the bookmark index, e.g. row 3 deletes
							// bookmarks entry 2.
							message.arg1 = position - 1;
							handler.sendMessage(message);
							dialog.dismiss();
						}
					});
			dialogBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialogBuilder.create().show();
		}
		return false;
	}

	@Override
	public final void hide() {
		adLayout.setVisibility(View.GONE);
	}

	@Override
	public final void show() {
		// Guards against a call arriving while no activity is attached.
		if(quranActivity!=null){
			adLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(quranActivity.getApplicationContext(), R.anim.bottom_in_anim);
			animation.setFillEnabled(true);
			// Keeps the layout at the animation's end position once it finishes.
			animation.setFillAfter(true);
			adLayout.startAnimation(animation);
		}
	}
}
