/*
 * Tests the prayer-time adjustment screen for Makkah, with the device zone set to Asia/Riyadh.
 * Choosing an offset for one prayer must save it and show it in that prayer's row. It must also
 * move both the scheduled alarm and the time shown on PrayActivity by the same ten minutes.
 * shownMinutes builds a new PrayActivity on each call, so it reads times computed after the
 * change.
 */
package com.zenlanor.muslim.pray;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.pray.PrayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AdjuestPrayTimesActivityTest {
    /**
     * The views are in prayer order 1..6 and are read at index prayer − 1.
     */
    private static final int[] TIMES = { R.id.fajrText, R.id.sunriseText, R.id.dhuhrText, R.id.asrText,
            R.id.maghribText, R.id.ishaaText };
    @Rule
    public final TestRule deviceZone = restoresTimeZone();

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // The device zone is set to the stored place's zone, so the shown times and the alarm
        // times use the same clock.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        storePlace("Makkah", "Saudi Arabia", 21.4225, 39.8262, "Asia/Riyadh");
    }

    private static int shownMinutes(int prayer) {
        PrayActivity p = Robolectric.buildActivity(PrayActivity.class).setup().get();
        String t = ((TextView) p.findViewById(TIMES[prayer - 1])).getText().toString();
        // Parses "HH:mm" as minutes of the day; for example, "15:27" gives 15 × 60 + 27 = 927.
        return Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(3));
    }

    @Test
    public void chosenOffsetIsSavedAndMovesTheShownTimeAndTheAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // Asr, unless it is too near now for +10 min to keep the alarm on the same day; then Fajr.
        ArrayList<Long> today = PrayerTimes.forDate(app, new Date()).getPrayerTimes();
        // Index 3 of today's list is Asr. The 20-minute guard applies on either side of now.
        int prayer = Math.abs(today.get(3) - System.currentTimeMillis()) > 20 * 60000 ? 4 : 1;
        PrayerTimes.getInstance(app).scheduleAlarms();
        long alarmBefore = scheduled().get(prayer).triggerAtTime;
        int shownBefore = shownMinutes(prayer);

        AdjuestPrayTimesActivity a = Robolectric.buildActivity(AdjuestPrayTimesActivity.class).setup().get();
        ListView names = (ListView) a.findViewById(R.id.lv_adjuest_pray_times_settings);
        shadowOf(names).performItemClick(prayer - 1);
        // The assertions below expect the row picked in the dialog's list to save the value "10".
        shadowOf((ListView) a.dialog.findViewById(R.id.lv_settings_pray)).performItemClick(70);
        idle();

        // Picking a value closes the dialog without any further tap.
        assertFalse(a.dialog.isShowing());
        assertEquals("10", PreferenceManager.getDefaultSharedPreferences(app).getString("prayer_times_adjuest_" + prayer, null));
        TextView offset = (TextView) names.getAdapter().getView(prayer - 1, null, names)
                .findViewById(R.id.tv_settings_pray_adjuest_time);
        assertEquals("10 " + a.getString(R.string.setting_pray_adjuest_time_min), offset.getText().toString());
        // The alarm must move by exactly 600,000 ms, with no rounding.
        assertEquals(10 * 60000L, scheduled().get(prayer).triggerAtTime - alarmBefore);
        assertEquals(10, shownMinutes(prayer) - shownBefore);
    }
}
