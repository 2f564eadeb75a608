package com.zenlanor.muslim.util;

import android.content.Context;

/**
 * Despite its name this answers the distribution channel id (1001 = Google Play), which is what
 * its caller compares it with.
 */
public final class NetworkType {

	public static int getNetworkType(Context context) {
		return ChannelUtil.getChannelId(context);
	}
}
