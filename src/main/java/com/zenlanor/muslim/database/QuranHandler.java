package com.zenlanor.muslim.database;

import android.os.Handler;
import android.os.Message;

/**
 * Handler running on the database's background thread
 * 
 */
final class QuranHandler extends Handler {
	/**
	 * Type of action which will perform insert parameters into the bookmark
	 * table
	 */
	public static final int INSERT = 0x01;

	/**
	 * Type of action which will remove the matching row from the bookmark table
	 */
	public static final int REMOVE = 0x02;

	/**
	 * Reference to the outer class
	 */
	final QuranDatabase owner;

	/**
	 * Initialization of the constructor for following access("this" pointer)
	 * from outer class
	 * 
	 * @param quranDatabase
	 */
	QuranHandler(QuranDatabase quranDatabase) {
		super();

		// Built on the database thread after Looper.prepare, so this handler runs messages there.
		owner = quranDatabase;
	}

	/**
	 * Override method for receiving message to perform the specific action
	 * 
	 * @param msg
	 *            - message with data
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Insert action into the table
		case INSERT: {
			// The returned row id is dropped, and a failed insert is not reported.
			owner.saveBookmark(msg.arg1, msg.arg2);
		}
			break;

		// Remove the bookmark from the database
		case REMOVE: {
			// REMOVE deletes matching rows. The boolean result is not used.
			QuranDatabase.removeBookmark(msg.arg1, msg.arg2);
		}
			break;

		// Unknown codes are ignored.
		default:
			break;
		}
	}
}
