/*
 * Runs a home-screen widget that lists today's prayer times and marks where the current time falls
 * among them. Any broadcast the provider receives refreshes every instance through onUpdate.
 * onUpdate builds fresh RemoteViews per widget ID and sends a one-time analytics event guarded by
 * a preference flag. updateAppWidget loads today's times, and tomorrow's when today has any. It
 * then shows either a fallback panel that opens MainActivity or the times panel that opens
 * PrayActivity, in which every marker is first hidden and the ones chosen by currentPrayerIndex
 * are then shown.
 */
package com.zenlanor.muslim.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.zenlanor.muslim.MainActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.pray.PrayActivity;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.util.Logger;

import java.util.ArrayList;
import java.util.Date;

public class Widget extends AppWidgetProvider {

	public static final String TAG = Widget.class.getSimpleName();
	
	/**
	 * Today's prayer times in milliseconds, in the order PrayerTimes returns them; reassigned on
	 * every refresh.
	 */
	private ArrayList<Long> prayerTimeMillis;
	private ArrayList<String> prayerTimes;
	/**
	 * Tomorrow's times, refreshed only when today has times; otherwise the earlier value stays but
	 * is not read in that call.
	 */
	private ArrayList<Long> scheduleMillis;
	/**
	 * Loaded lazily on the first onUpdate and reused by later calls on this instance.
	 */
	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass still dispatches standard widget actions such as APPWIDGET_UPDATE to
		// onUpdate.
		super.onReceive(context, intent);
		Logger.logDebugTag(TAG, "Widget->>> onReceive");
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, Widget.class);
        // Every intent, whatever its action, refreshes all placed instances; with none placed the
        // ID array is empty and onUpdate does no per-widget work.
        onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Perform this operation for every AppWidget
        // that belongs to this provider.
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
			Logger.logDebugTag(TAG, "Widget->>> onUpdate");
            int appWidgetId = appWidgetIds[i];
            // Tell the AppWidgetManager to perform an update on the current app widget.
            appWidgetManager.updateAppWidget(appWidgetId,
                    updateAppWidget(context));
        }
        
        // Install widget tracking
        if (preferences == null) {
        	preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // The flag makes the event fire only until it is stored: it is set after the event is
        // sent, and commit writes it synchronously.
        if (!preferences.getBoolean("widget_added", false)) {
        	// Widget has been added
        	AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "widget_add", null, 1);
        	preferences.edit().putBoolean("widget_added", true).commit();
        }
	}
	
	private RemoteViews updateAppWidget(Context context) {
		Logger.logDebugTag(TAG, "Widget->>> updateAppWidget");
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		if (prayerTimes == null) {
			prayerTimes = new ArrayList<String>();
		}
		if (prayerTimeMillis == null) {
			prayerTimeMillis = new ArrayList<Long>();
		}
		prayerTimes.clear();
		prayerTimeMillis.clear();
		
		Date today = new Date();
		PrayerTimes pt = PrayerTimes.forDate(context, today);
		prayerTimeMillis = pt.getPrayerTimes();
		prayerTimes = PrayerTimes.formatTimes(prayerTimeMillis);
		
		boolean hasPrayerTimes;
		// A null or empty list means no times for today, so tomorrow's times are not loaded and
		// the fallback panel is shown.
		if (prayerTimeMillis == null || prayerTimeMillis.size() == 0) {
			hasPrayerTimes = false;
		}else {
			hasPrayerTimes = true;
			PrayerTimes tomorrowTimes = PrayerTimes.forTomorrow(context);
			scheduleMillis = tomorrowTimes.getPrayerTimes();
		}
		
		// Either a missing location name or missing times selects the fallback panel, whose tap
		// opens MainActivity.
		if (!PrayerTimes.hasLocationName(context) || !hasPrayerTimes) {
			views.setViewVisibility(R.id.widget_none_layout, View.VISIBLE);
			views.setViewVisibility(R.id.widget_prayer_time_layout, View.GONE);
			
			Intent clickIntent = new Intent(context, MainActivity.class);
			clickIntent.setAction("widget_location");
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for an
			// equal intent and creates a new one on each refresh.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_none_layout, pendingIntent);
		}else {
			views.setViewVisibility(R.id.widget_none_layout, View.GONE);
			views.setViewVisibility(R.id.widget_prayer_time_layout, View.VISIBLE);
			
			// Each name comes from a prayer index one above the list position of its time, so fajr
			// uses index 1 with position 0 and dhuhr uses index 3 with position 2. Position 1 is
			// never shown, and the list needs at least six entries or get throws
			// IndexOutOfBoundsException.
			if (prayerTimes != null && prayerTimes.size() != 0) {
				Intent clickIntent = new Intent(context, PrayActivity.class);
				clickIntent.setAction("widget_prayertime");
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_prayer_time_layout, pendingIntent);
				
				views.setTextViewText(R.id.widget_fajr_name, context.getString(PrayerTimes.prayerNameResId(context.getApplicationContext(), 1)));
				views.setTextViewText(R.id.widget_fajr_time, prayerTimes.get(0));
				views.setTextViewText(R.id.widget_dhuhr_name, context.getString(PrayerTimes.prayerNameResId(context.getApplicationContext(), 3)));
				views.setTextViewText(R.id.widget_dhuhr_time, prayerTimes.get(2));
				views.setTextViewText(R.id.widget_asr_name, context.getString(PrayerTimes.prayerNameResId(context.getApplicationContext(), 4)));
				views.setTextViewText(R.id.widget_asr_time, prayerTimes.get(3));
				views.setTextViewText(R.id.widget_maghrib_name, context.getString(PrayerTimes.prayerNameResId(context.getApplicationContext(), 5)));
				views.setTextViewText(R.id.widget_maghrib_time, prayerTimes.get(4));
				views.setTextViewText(R.id.widget_ishaa_name, context.getString(PrayerTimes.prayerNameResId(context.getApplicationContext(), 6)));
				views.setTextViewText(R.id.widget_ishaa_time, prayerTimes.get(5));
			}
			
			// All twenty markers start INVISIBLE, which keeps their layout space, so the switch
			// only has to turn on what it needs.
			views.setViewVisibility(R.id.widget_fajr_yellow, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_fajr_green, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_fajr_next_prayer, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_fajr_prayer_icon, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_dhuhr_yellow, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_dhuhr_green, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_dhuhr_next_prayer, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_dhuhr_prayer_icon, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_asr_yellow, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_asr_green, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_asr_next_prayer, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_asr_prayer_icon, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_maghrib_yellow, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_maghrib_green, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_maghrib_next_prayer, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_maghrib_prayer_icon, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_ishaa_yellow, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_ishaa_green, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_ishaa_next_prayer, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_ishaa_prayer_icon, View.INVISIBLE);
			
			// Mark the prayer slots according to the current time
			int curPrayer = PrayerTimes.currentPrayerIndex(prayerTimeMillis, scheduleMillis, System.currentTimeMillis());
			// Cases 1, 3, 4, 5 and 6 use the same indices as the prayer names above: that slot
			// gets its yellow marker and icon, the following slot gets its next-prayer marker, and
			// every slot except the current one turns green.
			switch (curPrayer) {
			case 1:
				views.setViewVisibility(R.id.widget_fajr_yellow, View.VISIBLE);
				views.setViewVisibility(R.id.widget_fajr_prayer_icon, View.VISIBLE);
				views.setViewVisibility(R.id.widget_dhuhr_next_prayer, View.VISIBLE);
				views.setViewVisibility(R.id.widget_dhuhr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_asr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_maghrib_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_ishaa_green, View.VISIBLE);
				break;
			// For example, index 3 highlights dhuhr, puts the next-prayer marker on asr and turns
			// fajr, asr, maghrib and ishaa green.
			case 3:
				views.setViewVisibility(R.id.widget_dhuhr_yellow, View.VISIBLE);
				views.setViewVisibility(R.id.widget_dhuhr_prayer_icon, View.VISIBLE);
				views.setViewVisibility(R.id.widget_asr_next_prayer, View.VISIBLE);
				views.setViewVisibility(R.id.widget_fajr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_asr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_maghrib_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_ishaa_green, View.VISIBLE);
				break;
			case 4:
				views.setViewVisibility(R.id.widget_asr_yellow, View.VISIBLE);
				views.setViewVisibility(R.id.widget_asr_prayer_icon, View.VISIBLE);
				views.setViewVisibility(R.id.widget_maghrib_next_prayer, View.VISIBLE);
				views.setViewVisibility(R.id.widget_dhuhr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_fajr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_maghrib_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_ishaa_green, View.VISIBLE);
				break;
			case 5:
				views.setViewVisibility(R.id.widget_maghrib_yellow, View.VISIBLE);
				views.setViewVisibility(R.id.widget_maghrib_prayer_icon, View.VISIBLE);
				views.setViewVisibility(R.id.widget_ishaa_next_prayer, View.VISIBLE);
				views.setViewVisibility(R.id.widget_dhuhr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_fajr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_asr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_ishaa_green, View.VISIBLE);
				break;
			// ishaa is the last slot, so no next-prayer marker is shown.
			case 6:
				views.setViewVisibility(R.id.widget_ishaa_yellow, View.VISIBLE);
				views.setViewVisibility(R.id.widget_ishaa_prayer_icon, View.VISIBLE);
				views.setViewVisibility(R.id.widget_dhuhr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_fajr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_asr_green, View.VISIBLE);
				views.setViewVisibility(R.id.widget_maghrib_green, View.VISIBLE);
				break;
			// These values highlight no slot: all five turn green and only the next-prayer marker
			// varies, on fajr for 0 and 11, dhuhr for 2 and maghrib for 10.
			case 0:
			case 11:
				showGreenIndicators(views);
				views.setViewVisibility(R.id.widget_fajr_next_prayer, View.VISIBLE);
				break;
			case 2:
				showGreenIndicators(views);
				views.setViewVisibility(R.id.widget_dhuhr_next_prayer, View.VISIBLE);
				break;
			case 10:
				showGreenIndicators(views);
				views.setViewVisibility(R.id.widget_maghrib_next_prayer, View.VISIBLE);
				break;
			// Any other index shows only the green markers, with no slot highlighted and no
			// next-prayer marker.
			default:
				showGreenIndicators(views);
				break;
			}
		}
		return views;
	}
	
	/**
	 * Turns on the green marker of all five slots; used by every case where no slot is
	 * highlighted.
	 */
	private static void showGreenIndicators(RemoteViews views) {
		views.setViewVisibility(R.id.widget_dhuhr_green, View.VISIBLE);
		views.setViewVisibility(R.id.widget_fajr_green, View.VISIBLE);
		views.setViewVisibility(R.id.widget_asr_green, View.VISIBLE);
		views.setViewVisibility(R.id.widget_maghrib_green, View.VISIBLE);
		views.setViewVisibility(R.id.widget_ishaa_green, View.VISIBLE);
	}

}
