/*
 * Process-wide singleton that starts a background message fetch through MessageClient at most once
 * per two-hour window. The fetch is skipped when the device is offline or when another fetch is
 * already running.
 */
package com.zenlanor.muslim.messagecenter;

import android.content.Context;

import com.zenlanor.muslim.util.NetworkUtil2;

public final class MessageSyncManager {

	private static MessageSyncManager instance;
	static boolean syncing = false;

	Context context;
	MessageClient sender;

	private long lastSyncTime = 0;

	private MessageSyncManager(Context context) {
		this.context = context;
		this.sender = MessageClient.getInstance(context);
	}

	public synchronized static MessageSyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new MessageSyncManager(context);
		}
		return instance;
	}

	/**
	 * at least 2 hour as one session
	 */
	public final void syncIfDue() {
		long now = System.currentTimeMillis();
		// 2*60*60*1000 = 7,200,000 ms. The time is stamped before the thread runs, so an attempt
		// made while offline still uses up the window.
		if ( (now - lastSyncTime) >= 2*60*60*1000 ) {
			lastSyncTime = now;
			new Thread() {
				@Override
				public final void run() {
					if ( NetworkUtil2.isNetworkConnected(context) && !syncing) {
						syncing = true;
						try {
							sender.fetchMessages();
						} catch (MessageException e) {
							e.printStackTrace();
						}
						syncing = false;
					}
				}
			}.start();
		}
	}

}
