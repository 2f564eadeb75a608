package com.zenlanor.muslim.quran;

import android.os.Handler;
import android.os.Message;

import com.zenlanor.muslim.database.QuranDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * what=0: the bookmarks read from the database (obj, may be null) fill the list. what=1: the
 * bookmark at index arg1 is deleted from the database and the list.
 */
final class BookmarkHandler extends Handler {
	private WeakReference<BookmarkFragment> fragmentRef;

	BookmarkHandler(BookmarkFragment fragment) {
		this.fragmentRef = new WeakReference<BookmarkFragment>(fragment);
	}

	@Override
	public final void handleMessage(Message msg) {
		BookmarkFragment fragment = this.fragmentRef.get();
		if (fragment == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			fragment.bookmarks = (ArrayList<Bookmark>) msg.obj;
			if (fragment.bookmarks == null)
				fragment.bookmarks = new ArrayList<Bookmark>();
			fragment.bookmarkAdapter = new BookmarkAdapter(fragment);
			fragment.listView.setAdapter(fragment.bookmarkAdapter);
			break;
		case 1:
			Bookmark bookmark = fragment.bookmarks.remove(msg.arg1);
			// Queued on the database thread; its REMOVE message deletes the row.
			QuranDatabase.getInstance().deleteBookmark(bookmark.getSura(), bookmark.getVerse());
			fragment.bookmarkAdapter.notifyDataSetChanged();
			break;
		}
	}
}
