/*
 * Runs Robolectric tests of the prayer screen, PrayActivity, with the device zone set so that it
 * is 14:00 local. The stored place sits at a longitude that puts solar noon near 12:00, so the
 * current time falls in dhuhr's period. Shown times are compared within two minutes against the
 * sunAt sun-position reference. The tests also cover the date labels, the Hijri date, the tall row
 * and its countdown, and the per-second tick across pause and resume. Day navigation and the blank
 * state with no stored place are covered too.
 */
package com.zenlanor.muslim.pray;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.pray.PrayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.muslim.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayActivityTest {
    /**
     * The six time views in the order fajr, sunrise, dhuhr, asr, maghrib, isha. Both shownTimes
     * and assertShownTimes index by this order, so it must match the reference array built in
     * assertShownTimes.
     */
    private static final int[] TIMES = { R.id.fajrText, R.id.sunriseText, R.id.dhuhrText, R.id.asrText,
            R.id.maghribText, R.id.ishaaText };
    @Rule
    public final TestRule deviceZone = restoresTimeZone();
    private String zone;
    private double lng;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // afternoonZone returns the zone offset in minutes, and the sun moves one degree of
        // longitude every four minutes. For example, an offset of +180 gives longitude 45, so
        // local solar noon is near 12:00 and 14:00 lies after dhuhr.
        lng = afternoonZone() / 4.0;
        // This must run after afternoonZone, because that call replaces the default zone whose id
        // is read here.
        zone = TimeZone.getDefault().getID();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Expects a 24-hour "HH:mm" with a two-digit hour; for example "05:07" gives 5*60+7 = 307. A
     * 12-hour text such as "5:07 AM" would not parse.
     */
    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    private List<String> shownTimes(Activity a) {
        List<String> l = new ArrayList<String>();
        for (int id : TIMES) {
            l.add(text(a, id));
        }
        return l;
    }

    /** Shown times against the reference for that day (MWL, standard Asr). */
    private void assertShownTimes(Activity a, LocalDate day, double lat) {
        // Takes the device offset now, in hours; for example, GMT+05:30 gives 5.5. afternoonZone
        // sets a fixed GMT zone, so the offset is the same on any day shown.
        double tz = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
        // Reference altitudes in TIMES order: fajr at -18 degrees before noon, sunrise at -0.833
        // before noon, dhuhr at noon, asr with shadow factor 1, maghrib at -0.833 after noon, and
        // isha at -17 after noon.
        double[] ref = { sunAt(day, lat, lng, tz, -18, -1, 0), sunAt(day, lat, lng, tz, -0.833, -1, 0),
                sunAt(day, lat, lng, tz, 0, 0, 0), sunAt(day, lat, lng, tz, 0, 1, 1),
                sunAt(day, lat, lng, tz, -0.833, 1, 0), sunAt(day, lat, lng, tz, -17, 1, 0) };
        List<String> shown = shownTimes(a);
        for (int i = 0; i < 6; i++) {
            // Allows two minutes between the reference and the app's rounded minute.
            assertEquals("time " + i + " of " + day, ref[i], minutes(shown.get(i)), 2.0);
        }
    }

    @Test
    public void showsTodaysTimesDatesAndPlaceAndHighlightsTheCurrentPeriod() {
        // Stores the place at latitude 0, with the device zone id, so that the app computes in the
        // same zone as the test.
        storePlace("Testplace", "Nowhere", 0, lng, zone);
        PrayActivity a = Robolectric.buildActivity(PrayActivity.class).setup().get();
        idle();
        LocalDate today = LocalDate.now(TimeZone.getDefault().toZoneId());

        assertEquals("Testplace,Nowhere", text(a, R.id.tv_place_prayer));
        assertEquals("Fajr", text(a, R.id.fajrLabel));
        assertEquals("Isha", text(a, R.id.ishaaLabel));
        assertShownTimes(a, today, 0);
        assertEquals("Today", text(a, R.id.tv_greg_calendar_week));
        assertEquals(String.valueOf(today.getDayOfMonth()), text(a, R.id.tv_greg_calendar_day));
        assertEquals(today.format(DateTimeFormatter.ofPattern("MM/yyyy")), text(a, R.id.tv_greg_calendar_year));
        DateTime hijri = new DateTime(IslamicChronology.getInstance(DateTimeZone.forTimeZone(TimeZone.getDefault())));
        assertEquals(String.valueOf(hijri.getDayOfMonth()), text(a, R.id.tv_hijri_calendar_day));
        assertEquals(hijri.getMonthOfYear() + "/" + hijri.getYear(), text(a, R.id.tv_hijri_date));

        // Dhuhr's period: its row is the tall one and counts down to asr.
        int big = (int) a.getResources().getDimension(R.dimen.prayer_time_item_big);
        assertEquals(big, a.findViewById(R.id.dhuhrLayout).getLayoutParams().height);
        assertNotEquals(big, a.findViewById(R.id.fajrLayout).getLayoutParams().height);
        TextView countdown = (TextView) a.findViewById(R.id.tv_dhuhr_progress_time);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Drops the first character of the countdown and splits the rest into hours, minutes and
        // seconds; for example, a text whose remainder is "01:02:03" gives 3723 seconds.
        String[] hms = countdown.getText().toString().substring(1).split(":");
        long left = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        // Local seconds since midnight: the UTC millis plus the zone offset, divided by 1000, then
        // taken modulo 86400.
        long nowSec = (System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000 % 86400;
        // The countdown must equal the seconds from now to the shown asr minute, within three
        // seconds.
        assertEquals(minutes(text(a, R.id.asrText)) * 60 - nowSec, left, 3);

        // A row opens the adhan choice for its prayer.
        a.findViewById(R.id.layout_asr).performClick();
        // Returns the most recent intent the application was asked to start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrayTimesAlarmActivity.class.getName(), next.getComponent().getClassName());
        // The test expects 4 for the asr row, which is its 1-based position in the TIMES order.
        assertEquals(4, next.getIntExtra("prayer_times_name", 0));
    }

    @Test
    public void leavingTheScreenStopsItsTickAndComingBackStartsIt() {
        storePlace("Testplace", "Nowhere", 0, lng, zone);
        ActivityController<PrayActivity> c = Robolectric.buildActivity(PrayActivity.class).setup();
        // Message 3 is posted while dhuhr's period is current. Pausing must remove it, and
        // resuming must post it again.
        assertTrue(c.get().handler.hasMessages(3)); // dhuhr's period ticks each second
        c.pause();
        assertFalse(c.get().handler.hasMessages(3));
        c.resume();
        assertTrue(c.get().handler.hasMessages(3));
    }

    @Test
    public void dayButtonsMoveTheDateAndItsTimes() {
        // Latitude 40 makes the times move enough over 29 days that the assertNotEquals below
        // holds.
        storePlace("Testplace", "Nowhere", 40, lng, zone);
        PrayActivity a = Robolectric.buildActivity(PrayActivity.class).setup().get();
        LocalDate today = LocalDate.now(TimeZone.getDefault().toZoneId());
        List<String> first = shownTimes(a);

        a.findViewById(R.id.btn_next_day).performClick();
        assertEquals("Tomorrow", text(a, R.id.tv_greg_calendar_week));
        // One click, then 29 more, moves 30 days ahead; the back click below returns to today plus
        // 29.
        for (int i = 1; i < 30; i++) {
            a.findViewById(R.id.btn_next_day).performClick();
        }
        a.findViewById(R.id.btn_pre_day).performClick();
        LocalDate shown = today.plusDays(29);
        assertEquals(String.valueOf(shown.getDayOfMonth()), text(a, R.id.tv_greg_calendar_day));
        // Beyond tomorrow, the label is the full weekday name in the default locale.
        assertEquals(shown.format(DateTimeFormatter.ofPattern("EEEE")), text(a, R.id.tv_greg_calendar_week));
        assertShownTimes(a, shown, 40);
        assertNotEquals(first, shownTimes(a));
    }

    @Test
    public void withoutAPlaceTheRowsStayBlank() {
        // resetStatics has run and no place is stored, so the screen has nothing to compute times
        // from.
        PrayActivity a = Robolectric.buildActivity(PrayActivity.class).setup().get();
        idle();
        for (String t : shownTimes(a)) {
            assertEquals("", t);
        }
        assertEquals(a.getString(R.string.prayer_place_none), text(a, R.id.tv_place_prayer));
        assertEquals("Today", text(a, R.id.tv_greg_calendar_week));
        a.findViewById(R.id.fajrLayout).performClick();
        // A null intent means that tapping a blank row started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The Hijri date is still filled in without a place.
        assertTrue(text(a, R.id.tv_hijri_date).contains("/"));
    }
}
