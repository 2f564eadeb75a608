/*
 * Parses the message list kept in the config dir into MessageItem objects and holds them in a
 * static list for the app. getInstance keeps the first context it is given. loadMessages must run
 * before getMessages returns anything but an empty list.
 */
package com.zenlanor.muslim.messagecenter;

import android.content.Context;

import com.zenlanor.muslim.cache.JsonCache;
import com.zenlanor.muslim.cache.MessageItem;
import com.zenlanor.muslim.util.StoragePaths;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the message list that MessageClient stored, in the server's order (newest first).
 */
public final class MessageCenter {

	private static MessageCenter instance;
	/**
	 * Static, so it is shared with every caller of getMessages whether or not an instance exists;
	 * it starts empty.
	 */
	private static ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
	private Context context;

	private MessageCenter(Context context) {
		this.context = context;
	}

	public synchronized static MessageCenter getInstance(Context context) {
		if (instance == null) {
			instance = new MessageCenter(context);
		}
		return instance;
	}

	/**
	 * Reads the stored list; only when none is stored yet is it fetched.
	 */
	public final void loadMessages() {
		ArrayList<MessageItem> items = new ArrayList<MessageItem>();
		JSONObject list = new JsonCache(context).loadCacheFirst(context, MessageClient.LIST_URL,
				StoragePaths.getConfigDir(context), MessageClient.LIST_FILE);
		// A null list, or one without a messages array, leaves the loop at once and stores an
		// empty list.
		JSONArray array = list == null ? null : list.optJSONArray("messages");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			MessageItem item = new MessageItem();
			// Missing keys give 0 or an empty string through optInt and optString.
			item.id = json.optInt("id");
			item.type = json.optInt("type");
			item.title = json.optString("title");
			item.url = json.optString("url");
			item.version = json.optString("version");
			items.add(item);
		}
		// Swaps in the new list whole, so a caller still holding the previous list keeps its old
		// contents.
		messages = items;
	}

	public static ArrayList<MessageItem> getMessages() {
		return messages;
	}

}
