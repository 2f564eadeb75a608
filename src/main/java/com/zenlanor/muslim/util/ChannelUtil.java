package com.zenlanor.muslim.util;

import android.content.Context;

import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;

/**
 * Distribution channel of this build. 1001 is the Google Play channel.
 */
public final class ChannelUtil {

	/**
	 * The channel id from the manifest, as the update library reads it.
	 */
	public static int getChannelId(Context context) {
		return ManifestUtil.getChannelID(context);
	}
}
