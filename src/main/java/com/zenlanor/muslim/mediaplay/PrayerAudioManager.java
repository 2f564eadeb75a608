/*
 * Runs the prayer-time alarm. On an alarm action it rebinds the shared playback service, and once
 * PrayerConnection reports the connection it plays the adhan or sound chosen for that prayer.
 * Before prayer audio starts, setSuppressed stops FM or pauses Quran through MediaModuleManager,
 * and the suppressed flag then keeps stopPrayerAudio from cutting the adhan short. On API level 10
 * and below no service is used and only an alarm notification is shown. callback, alarmId and
 * connected are shared with PrayerConnection, which reads the first two when the bind completes.
 */
package com.zenlanor.muslim.mediaplay;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.pray.AdhanSettings;
import com.zenlanor.muslim.pray.PrayerTimeNotificationReceiver;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.StoragePaths;

import java.io.File;

public final class PrayerAudioManager implements PlaybackEventListener {

	/**
	 * Set to this just after bindService in onPrayerAction. PrayerConnection calls it on connect,
	 * so clearing it keeps a pending alarm from playing.
	 */
	PlaybackEventListener callback;

	private static PrayerAudioManager instance;
	
	private SharedPreferences prefs;

	boolean connected = false;

	public MediaPlayService service;
	public PrayerPlayState playState = PrayerPlayState.STOP;

	private static final byte[] lock = new byte[0];

	public static PrayerAudioManager getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new PrayerAudioManager(context);
			}
			return instance;
		}
	}

	public final void clearCallback() {
		callback = null;
	}

	/**
	 * Prayer index passed to the callback when the service connects; -1 until an alarm arrives.
	 */
	int alarmId = -1;

	private ServiceConnection connection = new PrayerConnection(this);
	private Context context;

	public final void bindService() {
		boolean result = true;
		try {
			Intent intent = new Intent("com.zenlanor.muslim.MUSIC_ACTION");
			MuslimApplication.getInstance().bindService(intent,
					connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			result = false;
		}
		// Fall back to an explicit intent when the implicit bind fails
		if (!result) {
			try {
				Intent intent2 = new Intent(MuslimApplication.getInstance(),
						MediaPlayService.class);
				MuslimApplication.getInstance().bindService(intent2, connection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e2) {
			}
		}
	}

	private PrayerAudioManager(Context context) {
		this.context = context;
	}

	/**
	 * Removing the prayer notification stops the adhan only while suppressed is set, which
	 * playAlarmSound's calls always set to true, and only if the service is on prayer audio.
	 */
	public final void handleAction(String actionName) {
		if ("remove".equals(actionName)) {
			if (suppressed && service != null && service.isPlaying()) {
				if ("pray".equalsIgnoreCase(service.getPlayType())) {
					service.stopPlayback();
					playState = PrayerPlayState.STOP;
				}
			}
			NotificationHelper
					.getInstance(MuslimApplication.getInstance())
					.cancelNotification(2000);

		}

	}

	/**
	 * Boot reschedules alarms. An alarm on API above 10 unbinds any existing connection, asks
	 * stopPrayerAudio to stop, and rebinds, so the sound starts from PrayerConnection rather than
	 * here. On older levels, alarm id 2 is shown only if the prayer_times_alarmid_2 pref is
	 * non-zero.
	 */
	public final void onPrayerAction(String action, int alarmId) {
		if (action.equalsIgnoreCase(PrayerTimeNotificationReceiver.bootCompletedAction)) {
			PrayerTimes.getInstance(MuslimApplication.getInstance())
					.scheduleAlarms();
		}
		if (action.equalsIgnoreCase(PrayerTimeNotificationReceiver.alarmAction)) {
			if (prefs == null)
				prefs = PreferenceManager
						.getDefaultSharedPreferences(MuslimApplication.getInstance());
			if (Build.VERSION.SDK_INT > 10) {
				// Rebind the service; the alarm is handled once it is connected
				if (connected) {
					clearCallback();
					stopPrayerAudio();
					try {
						MuslimApplication.getInstance().unbindService(connection);
					} catch (Exception e) {
						Logger.logError(e.getMessage());
					}
				}
				this.alarmId = alarmId;
				bindService();
				this.callback = this;
			} else {
				if (alarmId != 2
						|| prefs.getInt("prayer_times_alarmid_2", 0) != 0) {
					NotificationHelper
					.getInstance(MuslimApplication.getInstance()).showAlarmNotification(
							alarmId);
				}
			}
			// A widget update broadcast goes out for every alarm id except 0.
			if (alarmId != 0) {
				MuslimApplication.getInstance().sendBroadcast(
						new Intent(PrayerTimeNotificationReceiver.widgetUpdateAction));
			}
		}
	}

	/**
	 * Plays a file path or URL as type pray; the suppress flag and the resulting stop or pause of
	 * other media are applied before the service call.
	 */
	public final void playPrayerAudio(String url, boolean suppress) {
		if (service == null || TextUtils.isEmpty(url)) {
			return;
		}
		setSuppressed(suppress);
		try {
			service.playWithType(url, "pray");
		} catch (Exception e) {
			Logger.logErrorTag("MediaModuleManager", e.getMessage());
		}
	}

	public final void playRawAudio(AssetFileDescriptor afd, boolean suppress) {
		if (service == null || afd == null) {
			return;
		}
		setSuppressed(suppress);
		service.playPrayerAsset(afd);
	}

	public final void playDefaultSound(Context context, boolean suppress) {
		setSuppressed(suppress);
		if (service != null) {
			service.playDefaultAlarm(context);
		}
	}

	/**
	 * While true, stopPrayerAudio does nothing, so playTrack and the rebind in onPrayerAction
	 * cannot stop an adhan that playAlarmSound started.
	 */
	private boolean suppressed = false;

	/**
	 * Stores the flag, then, if MediaModuleManager's service is playing, either stops FM without
	 * cancelling its notification or pauses Quran, chosen by the type this manager's service
	 * reports.
	 */
	private void setSuppressed(boolean value) {
		suppressed = value;
		MediaModuleManager manager = MediaModuleManager.getInstance(context);
		if (manager.isServicePlaying()) {
			String key = manager.service.getPlayType();
			String type = service.getPlayType();
			if (type.equals("fm")) {
				manager.stopTrack("fm", false);
			} else if (type.equals("quran")) {
				manager.pausePlayback(key);
			}
		}
	}

	/**
	 * Clears suppressed and, if media is playing, stops FM, pauses Quran, or stops prayer audio,
	 * the last now possible because suppressed is false.
	 */
	public final void resumeAfterCall() {
		suppressed = false;
		MediaModuleManager manager = MediaModuleManager.getInstance(context);

		if (manager.isServicePlaying()) {
			String key = manager.service.getPlayType();
			String type = service.getPlayType();
			if (type.equals("fm")) {
				manager.stopTrack("fm", false);
			} else if (type.equals("quran")) {
				manager.pausePlayback(key);
			} else {
				stopPrayerAudio();
			}
		}
	}

	public final void stopPrayerAudio() {
		if (service != null && !suppressed) {
			if ("pray".equalsIgnoreCase(service.getPlayType())) {
				service.stopPlayback();
				playState = PrayerPlayState.STOP;
			}
		}
	}

	/**
	 * Shows the prayer notification (prayer 2 only when its pref is non-zero), then resets missing
	 * adhan selections and plays the stored sound type. Defaults differ when the pref is unset:
	 * prayer 0 uses 2, prayer 2 uses 0 and stays silent, others use 1.
	 */
	@Override
	public void onPlaybackEvent(int prayerId) {
		if (prayerId != 2 || prefs.getInt("prayer_times_alarmid_2", 0) != 0) {
			NotificationHelper
					.getInstance(MuslimApplication.getInstance())
					.showPrayerNotification(prayerId);
		}
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(MuslimApplication.getInstance());
		AdhanSettings adhanSettings = AdhanSettings.getInstance(context);
		adhanSettings.resetMissingAdhanSelections(prayerId);
		if (prayerId == 0) {			
			playAlarmSound(prefs.getInt("prayer_times_alarmid_"
					+ prayerId, 2));
		} else if (prayerId == 2) {			
			playAlarmSound(prefs.getInt("prayer_times_alarmid_"
					+ prayerId, 0));
		} else {			
			playAlarmSound(prefs.getInt("prayer_times_alarmid_"
					+ prayerId, 1));
		}
	}
	
	// 0: no sound, 1: default sound, 2: bundled adhan, otherwise a downloaded adhan file
	private void playAlarmSound(int alarmType) {
		if (alarmType == 0) {
			return;
		}
		if (alarmType == 1) {
			playDefaultSound(context, true);
		} else if (alarmType == 2) {
			// The descriptor comes from the app resources; playRawAudio hands it to the service
			// and returns early if it is null.
			AssetFileDescriptor afd = MuslimApplication
					.getInstance().getResources()
					.openRawResourceFd(R.raw.adhan_madina);
			playRawAudio(afd, true);
		} else {
			// Example: type 3 plays the file named by entry 3 of alarm_type_files inside the adhan
			// folder, and plays nothing if that file is not on disk.
			String[] alarmFiles = MuslimApplication
					.getInstance().getResources()
					.getStringArray(R.array.alarm_type_files);
			String path = StoragePaths.getAudioDir();
			String adhanDir = path + "adhan";
			String filePath = adhanDir + File.separator + alarmFiles[alarmType];
			if (new File(filePath).exists()) {
				playPrayerAudio(filePath, true);
			}
		}
	}
}
