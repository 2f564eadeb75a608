// Stand-in for the maker's update library (UpAndAuLib): version code and channel from the manifest.
package com.zenlanor.client.UpAndAuLib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ManifestUtil {

    /** The installed versionCode, or 0 when it cannot be read. */
    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The application's meta-data CHANNEL (1001 = Google Play), or 0 when it is missing. */
    public static int getChannelID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object channel = metaData == null ? null : metaData.get("CHANNEL");
            return channel == null ? 0 : Integer.parseInt(channel.toString().trim());
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return 0;
        }
    }
}
