/*
 * Builds and posts the app's status-bar notifications for prayer times, adhan alarms, the FM
 * player, Quran audio and a brief ticker, through one shared instance from getInstance. Each show
 * method fills a RemoteViews layout, wires PendingIntents to an activity or to MediaPlayService,
 * and posts under a fixed id: 2000 for prayer and alarm, 1002 for FM, 1000 for Quran and 1001 for
 * the ticker. Posting records the id in the static shownIds map and cancelNotification removes it,
 * so the map tracks ids posted and not yet cancelled through this class. Prayer notifications also
 * send an analytics event from a background thread.
 */
package com.zenlanor.muslim.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.analytics.EventTracker;
import com.zenlanor.muslim.fm.FmActivity;
import com.zenlanor.muslim.mediaplay.AudioTrack;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.pray.AdhanSettings;
import com.zenlanor.muslim.pray.PrayActivity;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.quran.ReadActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * Notification Helper
 *
 */
public final class NotificationHelper {

	
	/**
	 * Supplies resources, the package name, PendingIntents and the main looper for as long as the
	 * singleton lives.
	 */
	private Context context;
    private NotificationManager notificationManager;
    
    public static NotificationHelper instance;
    
    /**
     * Keys are ids posted by this class and not yet cancelled through cancelNotification; values
     * are always empty strings, so the map works as a set. It is static, so it is shared by every
     * instance.
     */
    public static HashMap<Integer, String> shownIds = new HashMap<Integer, String>();

	
    /**
     * get instance
     * 
     * @param context context
     */
	public static synchronized NotificationHelper getInstance(Context context) {
		// Only the first caller's context is kept; later calls return the same instance and ignore
		// their argument. Synchronized so two threads cannot each create an instance.
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}
	
    /**
     * private constructor
     * 
     * @param context context
     */
    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
	/**
	 * The index is 1-based: index 1 reads element 0 of today's formatted list. Returns "" when the
	 * list is null or empty, and an index past the end of the list throws.
	 */
	private String getPrayerTimeText(int index) {
        ArrayList<String> prayerTimes = PrayerTimes.formatTimes(PrayerTimes
                .forDate(context, new Date()).getPrayerTimes());
        if (null != prayerTimes && 0 != prayerTimes.size()) {
            return prayerTimes.get(index - 1);
        }
        return "";
    }
    
	private void fillPrayerViews(RemoteViews remoteViews, int prayerTime) {  
		// Stays empty for indices above 6, which fall to the default case. Index 0 shows the test
		// title and the current clock time instead of a prayer time.
		String time = "";
        // 0 is the test notification
        String prayerName = prayerTime != 0
                ? context.getResources().getString(PrayerTimes.prayerNameResId(context, prayerTime))
                : context.getResources().getString(R.string.notification_prayer_title_test);
        // Indices 1 to 6 map in order to fajr, sunrise, dhuhr, asr, maghrib and ishaa. Each case
        // logs its own analytics event and reads the entry with the same number through
        // getPrayerTimeText.
        switch (prayerTime) {
        	case 0:
	            // Test case: formats the current time as 24-hour HH:mm, for example 18:07.
	            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	            time = sdf.format(new Date(System.currentTimeMillis()));
	            break;
            case 1:
                time = getPrayerTimeText(1);
                logUiAction("prayer_times_fajr");
                break;
            case 2:
                time = getPrayerTimeText(2);
                logUiAction("prayer_times_sunrise");
                break;
            case 3:
                logUiAction("prayer_times_dhuhr");
                time = getPrayerTimeText(3);
                break;
            case 4:
                time = getPrayerTimeText(4);
                logUiAction("prayer_times_asr");
                break;
            case 5:
                time = getPrayerTimeText(5);
                logUiAction("prayer_times_maghrib");
                break;
            case 6:
                time = getPrayerTimeText(6);
                // Only the ishaa case, the last index, also asks PrayerTimes to schedule its
                // alarms again.
                PrayerTimes.getInstance(MuslimApplication.getInstance()).scheduleAlarms();
                logUiAction("prayer_times_ishaa");
                break;
            default:
                break;
        }
	
	    remoteViews.setTextViewText(R.id.notification_title_prayer_time, prayerName);
	    remoteViews.setTextViewText(R.id.notification_time_prayer_time, time);
	}
    /**
     * show prayer notification
     * without ringtone
     * @param index prayer index, 0 for a test notification
     */
	public final void showPrayerNotification(int index) {
	    // Negative indices post nothing.
	    if (index >= 0) {
	        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
	                R.layout.notification_prayer_time);
	        fillPrayerViews(remoteViews, index);
	        // The request code is the prayer index, so each index gets its own PendingIntent.
	        // Tapping OK sends MediaPlayService the "remove" extra.
	        remoteViews.setOnClickPendingIntent(
	                R.id.notification_prayer_ok,
	                PendingIntent.getService(context, index,
	                        new Intent(context, MediaPlayService.class)
	                                .putExtra("intent_notification_operation__prayer_time",
	                                        "remove"),
	                        PendingIntent.FLAG_CANCEL_CURRENT));
	        Intent intent = new Intent(context, PrayActivity.class);
	        intent.putExtra("intent_notification_operation__prayer_time", "remove");
	        intent.setAction("action_notification_prayer_time");
	        PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
	                intent, PendingIntent.FLAG_CANCEL_CURRENT);
	
	        Notification notification = new Notification();
	        notification.icon = com.zenlanor.muslim.R.drawable.ic_launcher;
            // Ongoing, so the user cannot swipe it away; it stays until it is cancelled by id.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = pendIntent;
	        notification.contentView = remoteViews;
	        // Prayer and alarm notifications share id 2000, so showing either one replaces
	        // whichever is on screen.
	        notificationManager.notify(2000, notification);
	        recordNotificationId(2000);
	    }
	}
	
	/**
	 * show prayer notification
	 * with ringtone
	 * @param index prayer index, 0 for a test notification
	 */
	public final void showAlarmNotification(int index) {
		if (index >= 0) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.notification_prayer_time);
			// Unlike showPrayerNotification, this hides the OK button. The notification is both
			// ongoing and auto-cancel, so tapping it clears it.
			remoteViews.setViewVisibility(R.id.notification_prayer_ok, View.GONE);
			fillPrayerViews(remoteViews, index);
			
			Notification notification = new Notification();
			 notification.icon = com.zenlanor.muslim.R.drawable.ic_launcher;
			 notification.flags |= Notification.FLAG_ONGOING_EVENT;
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;
			 
            Intent intent = new Intent(context, PrayActivity.class);
            intent.setAction("action_notification_prayer_time");
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			 
			notification.contentView = remoteViews;
			AdhanSettings.getInstance(context).resetMissingAdhanSelections(index);
			Uri adhanUri = null;
			// Index 0, the test, always plays the Madina adhan; other indices use the URI stored
			// for that prayer. A null URI leaves the notification's sound unset.
			if (index == 0) {//test
				AdhanSettings.getInstance(context);
				adhanUri = AdhanSettings.getMadinaAdhanUri();
			} else {
				adhanUri = AdhanSettings.getInstance(context).getAdhanUri(index);
			}
            if (adhanUri != null) {
                notification.sound = adhanUri;
            }
            notificationManager.notify(2000, notification);
	        recordNotificationId(2000);
		}
	}
	
	 /**
	  * Sends the event on a new thread so the caller does not wait. The thread starts a session,
	  * logs one "ui_action" event with the given label and a count of 1, sleeps one second, then
	  * ends the session. An interrupt cuts the sleep short, but the session is still ended.
	  */
	 private void logUiAction(final String actionName) {
		  Thread t = new Thread() {
  	        public void run() {
  	    		EventTracker tracker = AnalyticsTracker.getInstance().getTracker(); 
  	             tracker.startSession(MuslimApplication.getInstance());
  	             tracker.logEvent("ui_action",
  	            		actionName, null, 1);
  	             try {
  	                 Thread.sleep(1000L);
  	             } catch (InterruptedException e) {
  	                 e.printStackTrace();
  	             }
  	             tracker.endSession(MuslimApplication.getInstance());
  	        };
  	    };
  	    t.start();
	 }

	/**
	 * show fm notification
	 * @param channelName channel name
	 */
	public final void showFmNotification(String channelName) {
	    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
	            R.layout.notification_fm);
	
	    remoteViews.setTextViewText(R.id.notif_title_fm, channelName);
	
	    Intent intent = new Intent(context, FmActivity.class);
	    intent.setAction("action_notification_fm");
	    // Versions above 10 (API 11 and later) get an active delete button that sends "remove" to
	    // MediaPlayService. Older versions hide the button with INVISIBLE, which keeps its space
	    // in the layout.
	    if (Build.VERSION.SDK_INT > 10) {
            remoteViews.setViewVisibility(R.id.notif_del_btn, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.notif_del_btn,
					PendingIntent.getService(
							context,
							R.id.notif_del_btn,
							new Intent(context, MediaPlayService.class)
									.putExtra("intent_notification_operation_fm",
											"remove"),
							PendingIntent.FLAG_CANCEL_CURRENT));
	    } else {
            remoteViews.setViewVisibility(R.id.notif_del_btn, View.INVISIBLE);
        }
	    PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
	            intent, PendingIntent.FLAG_CANCEL_CURRENT);
	
	    Notification notification = new Notification();
	    notification.icon = com.zenlanor.muslim.R.drawable.ic_launcher;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentIntent = pendIntent;
	    notification.contentView = remoteViews;
	
	    notificationManager.notify(1002, notification);
	    recordNotificationId(1002);
	}
	
	/**
	 * show quran notification
	 * @param target AudioTrack
	 */
	public final void showQuranNotification(final AudioTrack target) {
	    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_media_player_layout_normal);

	    remoteViews.setTextViewText(R.id.sura_title_tv,
	            context.getString(R.string.quran_audio_notify_title_text,target.getSuraName(), target.getSuraId()));
	    remoteViews.setTextViewText(R.id.verse_number_tv,
	            context.getString(R.string.verse1, target.getAyaId()));
	    
	    // Aya 0 hides the verse line, although the view still holds the formatted text.
	    if (target.getAyaId() == 0) {
	        remoteViews.setViewVisibility(R.id.verse_number_tv, View.INVISIBLE);
	    } else {
            remoteViews.setViewVisibility(R.id.verse_number_tv, View.VISIBLE);
        }
	    
	    // The play/pause icon reflects the service state when the notification is built, so it
	    // must be shown again after playback changes for the icon to update.
	    if (MediaModuleManager.getInstance(context).isServicePlaying()) {
            remoteViews.setImageViewResource(R.id.notif_pause_btn, R.drawable.fm_pause_img);
        } else {
            remoteViews.setImageViewResource(R.id.notif_pause_btn, R.drawable.fm_play_img);
        }
	
	    Intent intent = new Intent(context, ReadActivity.class);
	    intent.putExtra("suraId", target.getSuraId());
	    intent.putExtra("ayaId", target.getAyaId());
	    // The scroll position is the zero-based aya: aya 5 gives position 4, and aya 0 gives -1.
	    intent.putExtra("scollPosition", target.getAyaId() - 1);
	    intent.putExtra("suraName", target.getSuraName());
	    intent.setAction("action_notification_quran");
	
	    // The three button intents differ only in their extra, which PendingIntent matching
	    // ignores. Each therefore uses its view id as the request code to stay distinct; without
	    // that, FLAG_CANCEL_CURRENT would let the last one cancel the others. On version 10 and
	    // below the buttons are hidden.
	    if (Build.VERSION.SDK_INT > 10) {
	        remoteViews.setOnClickPendingIntent(
	                R.id.notif_pause_btn,
	                PendingIntent.getService(context, R.id.notif_pause_btn,
	                        new Intent(context, MediaPlayService.class)
	                                .putExtra("intent_notification_operation",
	                                        "play"),
	                        PendingIntent.FLAG_CANCEL_CURRENT));
	        remoteViews.setOnClickPendingIntent(
	                R.id.notif_next_btn,
	                PendingIntent.getService(context, R.id.notif_next_btn,
	                        new Intent(context, MediaPlayService.class)
	                                .putExtra("intent_notification_operation",
	                                        "next"),
	                        PendingIntent.FLAG_CANCEL_CURRENT));
	        remoteViews.setOnClickPendingIntent(
                    R.id.notif_remove_btn,
                    PendingIntent.getService(context, R.id.notif_remove_btn,
                            new Intent(context, MediaPlayService.class)
                                    .putExtra("intent_notification_operation",
                                            "remove"),
                            PendingIntent.FLAG_CANCEL_CURRENT));
	        
	        remoteViews.setViewVisibility(R.id.notif_pause_btn, View.VISIBLE);
	        remoteViews.setViewVisibility(R.id.notif_next_btn, View.VISIBLE);
	        remoteViews.setViewVisibility(R.id.notif_remove_btn, View.VISIBLE);
	    } else {
	        remoteViews.setViewVisibility(R.id.notif_pause_btn, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.notif_next_btn, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.notif_remove_btn, View.INVISIBLE);
	    }
	
	    PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
	            intent, PendingIntent.FLAG_CANCEL_CURRENT);
	
	    Notification notification = new Notification();
	    notification.icon = com.zenlanor.muslim.R.drawable.ic_launcher;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentIntent = pendIntent;
	    notification.contentView = remoteViews;
	
	    notificationManager.notify(1000, notification);
	    recordNotificationId(1000);
	}

	/**
	 * show ticker notify
	 * 
	 * @param title title
	 */
	public final void showTickerNotification(String title) {
		// The title becomes the ticker text. The empty Intent and the empty title and text give
		// the notification no destination and no body.
		Notification notification = new Notification(R.drawable.notify_ticker_icon, title,
		        System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "", "", pendingIntent);
		// Any exception from notify is ignored, and the id is then not recorded.
		try {
		    notificationManager.notify(1001, notification);
		    recordNotificationId(1001);
		} catch (Exception ex) {
		}
		// Cancels the ticker 20 ms later on the main thread, so it is removed almost at once.
		// Going through cancelNotification also drops 1001 from shownIds.
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        cancelNotification(1001);
		    }
		}, 20);
	}

	/**
	 * cancel some notification
	 * @param id notification ID
	 */
	public final void cancelNotification(int id) {
		// Cancelling and removing the id happen under this instance's lock, the same lock
		// recordNotificationId takes, so the two methods do not interleave on the map.
		synchronized (this) {
		    notificationManager.cancel(id);
		    shownIds.remove(id);
		}
	}
	
	/**
	 * Adds the id only when it is absent, so posting the same id again leaves a single entry.
	 */
	private void recordNotificationId(int id) {
		synchronized (this) {
			if (!shownIds.containsKey(id)) {
			    shownIds.put(id, "");
			}
		}
	}

}
