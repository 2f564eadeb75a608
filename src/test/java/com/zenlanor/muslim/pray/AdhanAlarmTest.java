/*
 * Tests the prayer alarms: one alarm per prayer at its next time, what a fired alarm does (a
 * notification and adhan playback through MediaPlayService), the test notification from settings,
 * and rescheduling after a time change or a boot. setUp stores a place whose longitude is derived
 * from afternoonZone() and whose zone is the device's default. Expected times are recomputed with
 * sunAt and compared within two minutes.
 */
package com.zenlanor.muslim.pray;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.pray.PrayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.settings.SettingsActivity;
import com.zenlanor.muslim.util.StoragePaths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AdhanAlarmTest {
    private String zone;
    private double lng;
    /**
     * Restores the default time zone, so changes made to TimeZone.getDefault() cannot carry over
     * to other tests.
     */
    @Rule
    public final TestRule deviceZone = restoresTimeZone();
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        lng = afternoonZone() / 4.0;
        // The stored place uses the device's own zone ID, so device time and place time agree.
        zone = TimeZone.getDefault().getID();
        app = RuntimeEnvironment.getApplication();
        alarms = alarms();
        storePlace("Testplace", "Nowhere", 21.4225, lng, zone);
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void scheduleAlarmsSetsOneAlarmPerPrayerAtItsNextTime() {
        PrayerTimes.getInstance(app).scheduleAlarms();
        assertAlarmsAtNextTimes();
        long now = System.currentTimeMillis();
        Map<Integer, ScheduledAlarm> m = scheduled();
        // Dividing by 15 converts degrees of longitude to hours, at 15 degrees per hour. This
        // offset is passed to sunAt.
        double tz = lng / 15;
        // Both arrays are indexed by prayer − 1. side is -1 before noon, 0 at noon and 1 after.
        // -0.833° is the usual altitude for sunrise and sunset.
        double[] alt = { -18, -0.833, 0, 0, -0.833, -17 };
        int[] side = { -1, -1, 0, 1, 1, 1 };
        for (int i = 1; i <= 6; i++) {
            ScheduledAlarm a = m.get(i);
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            // The request code equals the prayer number, and scheduled() is looked up by that
            // number.
            assertEquals(i, shadowOf(a.operation).getRequestCode());
            assertTrue(a.triggerAtTime > now && a.triggerAtTime < now + 86400000L);
            // If the alarm's local minute-of-day is later than now's, the alarm is today;
            // otherwise it is tomorrow. For example, at 14:00 an Asr at 15:30 is today, while a
            // Fajr at 05:00 is tomorrow.
            LocalDate day = LocalDate.now(TimeZone.getDefault().toZoneId())
                    .plusDays(localMinutes(a.triggerAtTime, zone) > localMinutes(now, zone) ? 0 : 1);
            double ref = sunAt(day, 21.4225, lng, tz, alt[i - 1], side[i - 1], i == 4 ? 1 : 0);
            assertEquals("prayer " + i, ref, localMinutes(a.triggerAtTime, zone), 2.0);
        }
    }

    @Test
    public void alarmShowsThePrayerNotificationAndPlaysTheAdhanChosenForIt() throws Exception {
        MediaPlayService service = bindableService();
        mountStorage();
        File adhan = new File(StoragePaths.getAudioDir() + "adhan/adhan_makkah.ogg");
        adhan.getParentFile().mkdirs();
        adhan.createNewFile();
        // Sound id 3 for prayer 4 is expected to resolve to the adhan_makkah.ogg file created
        // above on the mounted storage.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prayer_times_alarmid_4", 3).commit();
        PrayerTimes.getInstance(app).scheduleAlarms();

        // The Asr alarm is fired directly instead of waiting for its time.
        alarms.fireAlarm(scheduled().get(4));
        idle();
        assertEquals(1, notifications());
        assertEquals(DataSource.toDataSource(adhan.getPath()), played.get(played.size() - 1));
        assertTrue(service.isPlaying());
        assertEquals("pray", service.getPlayType());
    }

    @Test
    public void sunriseAlarmStaysSilentUnlessASoundIsChosen() {
        MediaPlayService service = bindableService();
        PrayerTimes.getInstance(app).scheduleAlarms();
        alarms.fireAlarm(scheduled().get(2));
        idle();
        // With no sound chosen for sunrise, firing its alarm gives neither a notification nor
        // playback.
        assertEquals(0, notifications());
        assertTrue(played.isEmpty());
        assertFalse(service.isPlaying());
    }

    @Test
    public void settingsTestNotificationComesWithTheMadinaAdhan() {
        MediaPlayService service = bindableService();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        long before = System.currentTimeMillis();
        settings.findViewById(R.id.layout_test_notification_settings).performClick();
        assertEquals(app.getString(R.string.setting_toast_test_notification), ShadowToast.getTextOfLatestToast());
        // The test notification uses key and request code 0, which keeps it apart from the six
        // prayer alarms.
        ScheduledAlarm check = scheduled().get(0);
        assertEquals(0, shadowOf(check.operation).getRequestCode());
        // The alarm is set about five seconds after the tap, allowing one second for the time the
        // tap took.
        assertEquals(before + 5000, check.triggerAtTime, 1000);

        alarms.fireAlarm(check);
        idle();
        assertEquals(1, notifications());
        assertEquals(FD, played.get(played.size() - 1));
        assertTrue(service.isPlaying());
    }

    @Test
    public void timeChangeAndRebootRescheduleTheAlarms() {
        // No alarms exist at the start, so any that appear later come from the broadcasts.
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The process may have run since an earlier day.
        PrayerTimes.getInstance(app).setDate(new Date(System.currentTimeMillis() - 2 * 86400000L));
        // The stale date set above must not be used: the alarms still have to fall within the next
        // 24 hours.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        assertAlarmsAtNextTimes();

        // Every alarm is cancelled, so the boot broadcast alone has to recreate them.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(AlarmManager.class)).cancel(a.operation);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertAlarmsAtNextTimes();
    }

    @Test
    public void rebootOnADeviceWithoutWifiReschedulesTheAlarms() {
        // Wi-Fi info is removed, so rescheduling after boot cannot depend on it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertAlarmsAtNextTimes();
    }
}
