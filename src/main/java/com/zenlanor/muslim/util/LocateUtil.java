package com.zenlanor.muslim.util;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.pray.PrayerTimes;

public final class LocateUtil {

	/**
	 * Locate at start unless the user picked the place by hand and it is stored.
	 */
	public static boolean shouldLocate() {
		// getInstance makes PrayerTimes load its preferences before getLocation reads them.
		PrayerTimes.getInstance(MuslimApplication.getInstance());
		return !PrefsStore.isManualLocation() || PrayerTimes.getLocation() == null;
	}
}
