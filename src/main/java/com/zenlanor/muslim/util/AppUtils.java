package com.zenlanor.muslim.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {

	/**
	 * versionName of the installed package, or "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
