/*
 * Feeds BookmarkFragment's list, with row 0 showing the last read sura and aya from QuranPrefs and
 * each later row one Bookmark. It reads fragment.bookmarks on every call, so the fragment must set
 * that list before the adapter is used. After any change to the list, notifyDataSetChanged must be
 * called.
 */
package com.zenlanor.muslim.quran;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.database.QuranDatabase;
import com.zenlanor.muslim.prefs.QuranPrefs;

import java.util.ArrayList;

/**
 * Row 0 is the last read place, rows 1..n the fragment's bookmarks in order.
 */
final class BookmarkAdapter extends BaseAdapter {
	final BookmarkFragment fragment;
	/**
	 * The chapter list is read once at construction, and row 0 indexes it by sura - 1.
	 */
	ArrayList<Sura> chapters;

	BookmarkAdapter(BookmarkFragment fragment) {
		this.fragment = fragment;
		this.chapters = QuranDatabase.getInstance().getChapters();
	}

	public final int getCount() {
		// Adds one for the last-read row, so an empty bookmark list still shows one row.
		return fragment.bookmarks.size() + 1;
	}

	public final Object getItem(int position) {
		// Row 0 has no Bookmark behind it, so callers get null for it.
		return position == 0 ? null : fragment.bookmarks.get(position - 1);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = fragment.quranActivity.getLayoutInflater().inflate(R.layout.bookmark_list_item, parent, false);
		TextView title = (TextView) convertView.findViewById(R.id.bookmark_title_tv);
		TextView detail = (TextView) convertView.findViewById(R.id.bookmark_detail_tv);
		if (position == 0) {
			title.setText(R.string.quran_last_read);
			QuranPrefs prefs = QuranPrefs.getInstance(fragment.quranActivity.getApplicationContext());
			int sura = prefs.getLastReadSura();
			// A sura of 0 or less means nothing has been read yet. Otherwise the sura is 1-based,
			// so sura 2 reads chapters index 1.
			if (sura > 0) {
				detail.setText(chapters.get(sura - 1).getTranslationName() + " - "
						+ fragment.quranActivity.getString(R.string.verse1, prefs.getLastReadAya()));
			} else {
				detail.setText(R.string.quran_last_read_none);
			}
		} else {
			// Rows after the first are shifted by one, so row 3 shows bookmarks index 2.
			Bookmark bookmark = fragment.bookmarks.get(position - 1);
			title.setText(bookmark.getTitle());
			detail.setText(fragment.quranActivity.getString(R.string.verse1, bookmark.getVerse()));
		}
		return convertView;
	}
}
