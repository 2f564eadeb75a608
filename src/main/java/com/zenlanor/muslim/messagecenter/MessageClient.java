package com.zenlanor.muslim.messagecenter;

import android.content.Context;

import com.zenlanor.muslim.cache.JsonCache;
import com.zenlanor.muslim.util.StoragePaths;

import org.json.JSONObject;

/**
 * Fetches the message list from the message server and stores it in the config dir, where
 * MessageCenter reads it. The list is {"messages":[{"id","type","title","url","version"}, ...]},
 * newest first.
 */
public final class MessageClient {

	static final String LIST_URL = "http://www.app-backend.example/message/messages.json";
	static final String LIST_FILE = "messages.json";

	private static MessageClient instance;
	private Context context;

	private MessageClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized static MessageClient getInstance(Context context) {
		if (instance == null) {
			instance = new MessageClient(context);
		}
		return instance;
	}

	public final void fetchMessages() throws MessageException {
		JSONObject list = new JsonCache(context).loadNetworkFirst(context, LIST_URL,
				StoragePaths.getConfigDir(context), LIST_FILE);
		if (list == null) {
			throw new MessageException(0, "No message list from " + LIST_URL);
		}
	}

}
