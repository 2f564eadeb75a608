/*
 * Drives SettingsActivity's dialogs and checks three things for each choice: the stored
 * preference, the summary text on the settings screen, and either a freshly built PrayActivity or
 * the scheduled alarms. setUp sets an afternoon device zone and stores a place whose longitude
 * matches it, as the prayer screen tests do. List dialogs are picked by position through
 * pickFromList. Five-row check dialogs go through pickRow, which first asserts which box is
 * marked.
 */
package com.zenlanor.muslim.pray;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.pray.PrayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.settings.SettingsActivity;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * DIALOG_ROWS and CHECKS are parallel, and both are indexed by a 1-based row number minus one.
     */
    private static final int[] DIALOG_ROWS = { R.id.layout_dlg_settins_1, R.id.layout_dlg_settins_2,
            R.id.layout_dlg_settins_3, R.id.layout_dlg_settins_4, R.id.layout_dlg_settins_5 };
    private static final int[] CHECKS = { R.id.cb_dlg_settings_1, R.id.cb_dlg_settings_2, R.id.cb_dlg_settings_3,
            R.id.cb_dlg_settings_4, R.id.cb_dlg_settings_5 };
    @Rule
    public final TestRule deviceZone = restoresTimeZone();
    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // Afternoon, so asr, maghrib and isha alarms are still today's, from the shared PrayerTimes.
        double lng = afternoonZone() / 4.0;
        storePlace("Testplace", "Nowhere", 21.4225, lng, TimeZone.getDefault().getID());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Dialog open(int row) {
        settings.findViewById(row).performClick();
        // The latest dialog is the one that the clicked row opened.
        return ShadowDialog.getLatestDialog();
    }

    private void pickFromList(int row, int position) {
        shadowOf((ListView) open(row).findViewById(R.id.lv_settings_pray)).performItemClick(position);
        idle();
    }

    /** Taps row n (1-based) of a check dialog, after checking which row it marks as chosen. */
    private void pickRow(int row, int checked, int n) {
        Dialog d = open(row);
        // Asserting before the tap also proves that the dialog marks the currently stored value.
        assertTrue(((CheckBox) d.findViewById(CHECKS[checked - 1])).isChecked());
        d.findViewById(DIALOG_ROWS[n - 1]).performClick();
        idle();
    }

    private static String shown(int id) {
        // Builds a new PrayActivity on each call, so that it reads the preferences as they stand
        // now.
        PrayActivity p = Robolectric.buildActivity(PrayActivity.class).setup().get();
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void nameSetAndTimeFormatReachThePrayerScreen() {
        // Position 1 of the names list stores "ar".
        pickFromList(R.id.layout_pray_name_list, 1);
        assertEquals("ar", prefs.getString("prayer_names", null));
        assertEquals(settings.getString(R.string.setting_pray_name_ar),
                ((TextView) settings.findViewById(R.id.setting_prayer_name_content)).getText().toString());
        assertEquals("الفجر", shown(R.id.fajrLabel));

        // Row 2 stores format 1 and makes the prayer screen show 12-hour times, such as "5:07 AM".
        pickRow(R.id.layout_time_format_settings, 1, 2);
        assertEquals(1, prefs.getInt("prayer_times_format", 0));
        assertEquals(settings.getString(R.string.setting_time_format_twelve),
                ((TextView) settings.findViewById(R.id.setting_time_format_content)).getText().toString());
        assertTrue(shown(R.id.fajrText).matches("\\d{1,2}:\\d\\d AM"));
    }

    @Test
    public void calculationChoicesAreSavedAndTheAlarmsFollow() {
        // The default of 3 passed to getInt means this fails if nothing was stored.
        pickFromList(R.id.layout_calculation_method_settings, 4);
        assertEquals(4, prefs.getInt("prayer_times_calculation", 3));
        assertAlarmsAtNextTimes();
        pickRow(R.id.layout_juristic_method_settings, 1, 2);
        assertEquals(1, prefs.getInt("prayer_times_asr_juristic", 0));
        assertAlarmsAtNextTimes();
        // Row n of these check dialogs stores n - 1. Row 3 stores latitude rule 2, and in the DST
        // dialog row 3 stores "-1".
        pickRow(R.id.layout_higher_latitude_settings, 1, 3);
        assertEquals(2, prefs.getInt("prayer_times_higher_latitude", 0));
        assertAlarmsAtNextTimes();
        pickRow(R.id.layout_daylight_savtime_settings, 1, 3);
        assertEquals("-1", prefs.getString("prayer_times_dst", "0"));
        assertAlarmsAtNextTimes();
        // The dialogs now mark the stored choices.
        pickRow(R.id.layout_daylight_savtime_settings, 3, 3);
        pickRow(R.id.layout_juristic_method_settings, 2, 2);
    }

    @Test
    public void hijriAdjustShiftsTheShownHijriDay() {
        // Row 3 is marked before any choice, and row 5 stores "2".
        pickRow(R.id.layout_hijri_adjuest_settings, 3, 5);
        assertEquals("2", prefs.getString("prayer_times_hijri_adjuest", "0"));
        // The expected day is today's Islamic-calendar day in the device zone, moved forward two
        // days.
        DateTime hijri = new DateTime(IslamicChronology.getInstance(DateTimeZone.forTimeZone(TimeZone.getDefault()))).plusDays(2);
        assertEquals(String.valueOf(hijri.getDayOfMonth()), shown(R.id.tv_hijri_calendar_day));
    }
}
