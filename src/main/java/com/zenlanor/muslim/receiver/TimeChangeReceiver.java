/*
 * Reschedules the prayer-time alarms whenever this receiver fires, using the application instance
 * rather than the broadcast context; a null context skips rescheduling.
 */
package com.zenlanor.muslim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.pray.PrayerTimes;

public class TimeChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			PrayerTimes.getInstance(MuslimApplication.getInstance()).scheduleAlarms();
		}
	}
}
