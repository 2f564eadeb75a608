package com.zenlanor.muslim.util;

import android.content.Context;

/**
 * Channel and version as sent with feedback; the same values as ChannelUtil and AppUtils.
 */
public final class AppInfo {

	public static int getChannel(Context context) {
		return ChannelUtil.getChannelId(context);
	}

	public static String getVersionName(Context context) {
		return AppUtils.getVersionName(context);
	}
}
