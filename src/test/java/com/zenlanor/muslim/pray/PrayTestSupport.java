package com.zenlanor.muslim.pray;

import static java.lang.Math.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.mediaplay.PrayerAudioManager;
import com.zenlanor.muslim.notification.NotificationHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Set-up shared by the prayer tests (the rest is in com.zenlanor.muslim.TestSupport), and an
 * independent sun-position reference (NOAA formulas).
 */
final class PrayTestSupport {

    static final DataSource FD = DataSource.toDataSource("fd");

    /** Drops the singletons the prayer screens use, as a new process would. */
    static void resetStatics() throws Exception {
        TestSupport.resetStatics(PrayerTimes.class, AdhanSettings.class, PrayerAudioManager.class,
                DownloadManager.class, DownloadTaskManager.class, MediaModuleManager.class, NotificationHelper.class);
        // Sounds played from a file descriptor (the bundled raw adhan) all show as FD.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd");
        TestSupport.recordPlayed(60000);
    }

    /**
     * Makes the device zone one where it is now 14:00 and returns its offset in minutes; a place at
     * longitude offset / 4 then has dhuhr behind and asr, maghrib and isha ahead today.
     */
    static int afternoonZone() {
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        int off = Math.floorMod(14 * 60 - utc + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+",
                Math.abs(off) / 60, Math.abs(off) % 60)));
        return off;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /** Scheduled alarms by their prayer_times extra. */
    static Map<Integer, ScheduledAlarm> scheduled() {
        Map<Integer, ScheduledAlarm> m = new HashMap<Integer, ScheduledAlarm>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            m.put(shadowOf(a.operation).getSavedIntent().getIntExtra("prayer_times", -1), a);
        }
        return m;
    }

    /** Six alarms, each at the prayer's next time as the app computes it now. */
    static void assertAlarmsAtNextTimes() {
        Context c = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        ArrayList<Long> today = PrayerTimes.forDate(c, new Date(now)).getPrayerTimes();
        ArrayList<Long> tomorrow = PrayerTimes.forTomorrow(c).getPrayerTimes();
        Map<Integer, ScheduledAlarm> m = scheduled();
        assertEquals(6, alarms().getScheduledAlarms().size());
        for (int i = 1; i <= 6; i++) {
            long expected = today.get(i - 1) > now ? today.get(i - 1) : tomorrow.get(i - 1);
            assertEquals("alarm " + i, expected, m.get(i).triggerAtTime);
        }
    }

    /** Minutes after local midnight of a timestamp in a zone. */
    static int localMinutes(long millis, String zone) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** {declination deg, equation of time min} at a Julian day (NOAA solar calculator). */
    private static double[] sun(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        double l0 = (280.46646 + t * (36000.76983 + t * 0.0003032)) % 360;
        double m = 357.52911 + t * (35999.05029 - 0.0001537 * t);
        double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
        double c = sin(toRadians(m)) * (1.914602 - t * (0.004817 + 0.000014 * t))
                + sin(toRadians(2 * m)) * (0.019993 - 0.000101 * t) + sin(toRadians(3 * m)) * 0.000289;
        double omega = 125.04 - 1934.136 * t;
        double lambda = l0 + c - 0.00569 - 0.00478 * sin(toRadians(omega));
        double eps = 23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60
                + 0.00256 * cos(toRadians(omega));
        double y = pow(tan(toRadians(eps / 2)), 2);
        double l = toRadians(l0), mr = toRadians(m);
        double eqt = 4 * toDegrees(y * sin(2 * l) - 2 * e * sin(mr) + 4 * e * y * sin(mr) * cos(2 * l)
                - 0.5 * y * y * sin(4 * l) - 1.25 * e * e * sin(2 * mr));
        return new double[] { toDegrees(asin(sin(toRadians(eps)) * sin(toRadians(lambda)))), eqt };
    }

    /**
     * Local minutes after midnight when the sun stands at altitude alt (deg), before noon (side -1) or
     * after it (+1); side 0 gives noon. asrFactor > 0 takes the Asr altitude for that shadow factor.
     */
    static double sunAt(LocalDate day, double lat, double lng, double zoneHours, double alt, int side, int asrFactor) {
        double jd0 = day.toEpochDay() + 2440587.5;
        double utc = 720 - 4 * lng;
        for (int i = 0; i < 4; i++) {
            double[] s = sun(jd0 + utc / 1440.0);
            double a = asrFactor > 0 ? toDegrees(atan(1 / (asrFactor + tan(toRadians(abs(lat - s[0])))))) : alt;
            double h = toDegrees(acos((sin(toRadians(a)) - sin(toRadians(lat)) * sin(toRadians(s[0])))
                    / (cos(toRadians(lat)) * cos(toRadians(s[0])))));
            utc = 720 - 4 * lng - s[1] + (side == 0 ? 0 : side * 4 * h);
        }
        return utc + zoneHours * 60;
    }
}
