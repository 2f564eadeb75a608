/*
 * Checks the six times from PrayerTimes against the independent sunAt reference on one fixed day,
 * for each calculation method stored in preferences. It also checks Hanafi asr, a half-hour zone,
 * the higher-latitude rules, per-prayer minute offsets with the DST setting, currentPrayerIndex on
 * synthetic times, and the Gregorian dates of Hijri holidays. The times helper sets the device
 * zone to the place's zone, clears PrayerTimes.location, and asks for noon of the day, so the app
 * and the reference compute in the same zone.
 */
package com.zenlanor.muslim.pray;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.pray.PrayTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {
    private static final LocalDate DAY = LocalDate.of(2024, 3, 20);
    @Rule
    public final TestRule deviceZone = restoresTimeZone();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The app's six times for a day at a stored place whose zone is also the device's. */
    private ArrayList<Long> times(String zone, LocalDate day) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        // Cleared before each computation, so that a location left from an earlier call in the
        // same test is not reused after a zone change.
        PrayerTimes.location = null;
        Calendar c = Calendar.getInstance();
        // Zeroes every field, including seconds and millis, before noon is set. Noon keeps the
        // date unambiguous in the zone.
        c.clear();
        c.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth(), 12, 0);
        return PrayerTimes.forDate(app, c.getTime()).getPrayerTimes();
    }

    private static double zoneHours(String zone, LocalDate day) {
        // Offset at noon of the day, in hours; for example, Asia/Kolkata gives 19800 / 3600 = 5.5,
        // and Europe/London on 2024-06-21 gives 1.0.
        return ZoneId.of(zone).getRules().getOffset(day.atTime(12, 0)).getTotalSeconds() / 3600.0;
    }

    private static void assertNear(String what, double expected, long actual, String zone) {
        // Wraps the reference into 0..1439 before comparing; for example, -30 becomes 1410 and
        // 1450 becomes 10. The tolerance is two minutes.
        assertEquals(what, (expected % 1440 + 1440) % 1440, localMinutes(actual, zone), 2.0);
    }

    /** Six reference times: fajr, sunrise, dhuhr, asr, maghrib, isha (a negative isha angle = minutes after maghrib). */
    private static void assertTimes(String what, ArrayList<Long> t, String zone, double lat, double lng,
            double fajr, double maghrib, double isha, int asrFactor) {
        double tz = zoneHours(zone, DAY);
        assertNear(what + " fajr", sunAt(DAY, lat, lng, tz, -fajr, -1, 0), t.get(0), zone);
        assertNear(what + " sunrise", sunAt(DAY, lat, lng, tz, -0.833, -1, 0), t.get(1), zone);
        assertNear(what + " dhuhr", sunAt(DAY, lat, lng, tz, 0, 0, 0), t.get(2), zone);
        assertNear(what + " asr", sunAt(DAY, lat, lng, tz, 0, 1, asrFactor), t.get(3), zone);
        // A maghrib angle of 0 means sunset, which is taken at -0.833 degrees like sunrise.
        assertNear(what + " maghrib", sunAt(DAY, lat, lng, tz, maghrib == 0 ? -0.833 : -maghrib, 1, 0), t.get(4), zone);
        if (isha < 0) {
            // A negative isha value is a fixed interval with no tolerance; for example, -90
            // requires isha to come exactly 5,400,000 ms after maghrib.
            assertEquals(what + " isha", -isha * 60000, t.get(5) - t.get(4), 0);
        } else {
            assertNear(what + " isha", sunAt(DAY, lat, lng, tz, -isha, 1, 0), t.get(5), zone);
        }
    }

    @Test
    public void eachMethodUsesItsAnglesInTheCodesOrder() {
        storePlace("Makkah", "Saudi Arabia", 21.4225, 39.8262, "Asia/Riyadh");
        // fajr angle, maghrib angle (0 = sunset), isha angle or minutes after maghrib (negative)
        double[][] methods = { { 16, 4, 14 }, { 18, 0, 18 }, { 15, 0, 15 }, { 18, 0, 17 }, { 18.5, 0, -90 },
                { 19.5, 0, 17.5 }, { 17.7, 4.5, 14 }, { 18, 0, 17 } };
        for (int k = 0; k < methods.length; k++) {
            // commit writes synchronously, so the next times call already sees the new method.
            prefs.edit().putInt("prayer_times_calculation", k).commit();
            double[] m = methods[k];
            assertTimes("method " + k, times("Asia/Riyadh", DAY), "Asia/Riyadh", 21.4225, 39.8262, m[0], m[1], m[2], 1);
        }
    }

    @Test
    public void hanafiAsrWaitsForTwiceTheShadow() {
        storePlace("Makkah", "Saudi Arabia", 21.4225, 39.8262, "Asia/Riyadh");
        prefs.edit().putInt("prayer_times_asr_juristic", 1).commit();
        // Juristic value 1 is checked against a reference with shadow factor 2 and the standard
        // angles 18 and 17.
        assertTimes("hanafi", times("Asia/Riyadh", DAY), "Asia/Riyadh", 21.4225, 39.8262, 18, 0, 17, 2);
    }

    @Test
    public void halfHourZoneGivesTimesOnItsOwnClock() {
        storePlace("Kolkata", "India", 22.5726, 88.3639, "Asia/Kolkata");
        assertTimes("kolkata", times("Asia/Kolkata", DAY), "Asia/Kolkata", 22.5726, 88.3639, 18, 0, 17, 1);
    }

    @Test
    public void higherLatitudeRulesTakeTheirShareOfTheNight() {
        // London at midsummer (BST): the sun never sinks 18 or 17 degrees, so fajr and isha come from the rule.
        String zone = "Europe/London";
        LocalDate day = LocalDate.of(2024, 6, 21);
        double lat = 51.5074, lng = -0.1278, tz = zoneHours(zone, day);
        double sunrise = sunAt(day, lat, lng, tz, -0.833, -1, 0), sunset = sunAt(day, lat, lng, tz, -0.833, 1, 0);
        // The night runs from sunset to the next sunrise, approximated with this day's sunrise
        // plus 1440 minutes.
        double night = sunrise + 1440 - sunset;
        storePlace("London", "United Kingdom", lat, lng, zone);
        // Fractions of the night per rule 1 to 3, as {fajr, isha}: half, one seventh, and the
        // angle over 60, that is 18/60 for fajr and 17/60 for isha. Fajr is that share before
        // sunrise, and isha is that share after sunset.
        double[][] shares = { { 0.5, 0.5 }, { 1 / 7.0, 1 / 7.0 }, { 18 / 60.0, 17 / 60.0 } };
        for (int rule = 1; rule <= 3; rule++) {
            prefs.edit().putInt("prayer_times_higher_latitude", rule).commit();
            ArrayList<Long> t = times(zone, day);
            assertNear("rule " + rule + " fajr", sunrise - night * shares[rule - 1][0], t.get(0), zone);
            // Maghrib stays at sunset under every rule.
            assertNear("rule " + rule + " maghrib", sunset, t.get(4), zone);
            assertNear("rule " + rule + " isha", sunset + night * shares[rule - 1][1], t.get(5), zone);
        }
    }

    @Test
    public void minuteOffsetsAndDstMoveEachTime() {
        storePlace("Makkah", "Saudi Arabia", 21.4225, 39.8262, "Asia/Riyadh");
        ArrayList<Long> base = times("Asia/Riyadh", DAY);
        int[] offsets = { 5, -3, 2, 7, -10, 15 };
        SharedPreferences.Editor e = prefs.edit();
        for (int i = 0; i < 6; i++) {
            // The offset keys run from 1 to 6 in the order of the times list and hold minutes as
            // strings.
            e.putString("prayer_times_adjuest_" + (i + 1), String.valueOf(offsets[i]));
        }
        e.putString("prayer_times_dst", "1").commit();
        ArrayList<Long> moved = times("Asia/Riyadh", DAY);
        prefs.edit().putString("prayer_times_dst", "-1").commit();
        ArrayList<Long> winter = times("Asia/Riyadh", DAY);
        for (int i = 0; i < 6; i++) {
            // DST "1" adds 60 minutes on top of each offset; for example, fajr's 5 gives 65
            // minutes, or 3,900,000 ms, after base. DST "-1" with the same offsets gives offset
            // minus 60.
            assertEquals("offset " + i, (offsets[i] + 60) * 60000L, moved.get(i) - base.get(i));
            assertEquals("dst -1 " + i, (offsets[i] - 60) * 60000L, winter.get(i) - base.get(i));
        }
    }

    @Test
    public void currentPeriodIndexMarksTheSpecialWindows() {
        ArrayList<Long> today = new ArrayList<Long>(), tomorrow = new ArrayList<Long>();
        // Synthetic times, in minutes from epoch zero: fajr 05:00, sunrise 06:30, dhuhr 12:00, asr
        // 15:30, maghrib 18:00 and isha 19:30, with tomorrow's times 1440 minutes later.
        int[] minutes = { 300, 390, 720, 930, 1080, 1170 };
        for (int m : minutes) {
            today.add(m * 60000L);
            tomorrow.add((m + 1440) * 60000L);
        }
        long h = 60 * 60000L;
        // The expected indices are as follows. At 03:00 the index is 0, and at 04:30, half an hour
        // before fajr, it is 11. At 07:00 it is 2 and at 17:00 it is 4. At 17:50, ten minutes
        // before maghrib, it is 10, and at 21:00 it is 6. A null list, or 04:30 of the following
        // day, gives -1.
        assertEquals(0, PrayerTimes.currentPrayerIndex(today, tomorrow, 3 * h));
        assertEquals(11, PrayerTimes.currentPrayerIndex(today, tomorrow, 4 * h + 30 * 60000L));
        assertEquals(2, PrayerTimes.currentPrayerIndex(today, tomorrow, 7 * h));
        assertEquals(4, PrayerTimes.currentPrayerIndex(today, tomorrow, 17 * h));
        assertEquals(10, PrayerTimes.currentPrayerIndex(today, tomorrow, 17 * h + 50 * 60000L));
        assertEquals(6, PrayerTimes.currentPrayerIndex(today, tomorrow, 21 * h));
        assertEquals(-1, PrayerTimes.currentPrayerIndex(today, null, 21 * h));
        assertEquals(-1, PrayerTimes.currentPrayerIndex(today, tomorrow, 28 * h + 30 * 60000L));
        assertEquals(-1, PrayerTimes.currentPrayerIndex(null, tomorrow, 3 * h));
    }

    @Test
    public void holidaysFallOnTheirHijriDates() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        List<Map<String, Date>> holidays = PrayerTimes.forDate(app, new Date()).getHolidays(1445);
        String[] names = app.getResources().getStringArray(com.zenlanor.muslim.R.array.holiday_names_generic);
        // Hijri year 1445 yields nine holidays.
        assertEquals(9, holidays.size());
        // Known Gregorian dates of 1445 AH: new year, first of Ramadan, Eid al-Fitr.
        String[][] known = { { "0", "2023-07-19" }, { "5", "2024-03-11" }, { "6", "2024-04-10" } };
        for (String[] k : known) {
            Map<String, Date> entry = holidays.get(Integer.parseInt(k[0]));
            // Each entry holds one name, the holiday_names_generic string at the same index,
            // mapped to its date.
            assertEquals(Arrays.asList(names[Integer.parseInt(k[0])]), new ArrayList<String>(entry.keySet()));
            // The date is read in Asia/Riyadh, the zone the holidays were computed in.
            LocalDate got = entry.values().iterator().next().toInstant().atZone(ZoneId.of("Asia/Riyadh")).toLocalDate();
            assertEquals(k[1], got.toString());
        }
    }
}
