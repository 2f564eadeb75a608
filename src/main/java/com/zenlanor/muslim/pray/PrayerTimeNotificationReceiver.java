package com.zenlanor.muslim.pray;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlanor.muslim.mediaplay.PrayerAudioManager;
import com.zenlanor.muslim.messagecenter.MessageSyncManager;
import com.zenlanor.muslim.util.NetworkUtil2;

/**
 * Handler for intents fired by AlarmManager.
 */
public class PrayerTimeNotificationReceiver extends BroadcastReceiver {

    public static String bootCompletedAction = Intent.ACTION_BOOT_COMPLETED;
    public static String alarmAction = "com.zenlanor.muslim.PRAYER_TIMES_ALARM";
    public static String widgetUpdateAction = AppWidgetManager.ACTION_APPWIDGET_UPDATE;

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	// This is -1 when the extra is absent. Such broadcasts skip the prayer audio step, except
    	// BOOT_COMPLETED, which reschedules the alarms; all can still trigger a sync.
    	int prayertime = intent.getIntExtra("prayer_times", -1);
    	String event = intent.getAction();
        
        if (!TextUtils.isEmpty(event) && (prayertime >= 0 || bootCompletedAction.equals(event))) {
        	PrayerAudioManager.getInstance(context.getApplicationContext()).onPrayerAction(event, prayertime);
        }
        
        // A sync is attempted on every broadcast, but only on Wi-Fi.
        if(NetworkUtil2.isWifiConnectedOrConnecting(context)) {
        	MessageSyncManager.getInstance(context).syncIfDue();
        }
    }
}
