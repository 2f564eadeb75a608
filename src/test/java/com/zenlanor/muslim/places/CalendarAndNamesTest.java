/*
 * Robolectric tests of the Hijri calendar and the Allah names screens. Expected values are
 * computed from Joda-Time's Islamic chronology in the default zone. cells() reads the cells drawn
 * in one colour as hijri/gregorian day pairs, and position() finds a grid cell by its Hijri day.
 * The tests cover month navigation and selection, the holiday list and its link to the grid, the
 * Hijri adjustment preference, the names list, and the banner slot on both screens.
 */
package com.zenlanor.muslim.places;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.places.PlacesTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.allahnames.AllahNamesActivity;
import com.zenlanor.muslim.calendar.IslamicCalendarActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarAndNamesTest {

    private IslamicCalendarActivity activity;
    private GridView grid;
    private ListView holidays;
    private String[] months;
    /**
     * Today in the Islamic chronology, so getYear, getMonthOfYear and getDayOfMonth are Hijri
     * values. It is fixed when the test instance is created.
     */
    private final DateTime today = new DateTime(IslamicChronology.getInstance(DateTimeZone.getDefault()));

    @Before
    public void setUp() throws Exception {
        // The statically imported resetStatics runs before each test, and the month names are
        // loaded for title(DateTime).
        resetStatics();
        months = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.hijri_month_names);
    }

    /**
     * The calendar tests call this only after any preference they need is written, so the screen
     * reads it when built.
     */
    private void open() {
        activity = Robolectric.buildActivity(IslamicCalendarActivity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.calendar_gridview);
        holidays = (ListView) activity.findViewById(R.id.holiday_list_view);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.calendar_title_hijri_tv)).getText().toString();
    }

    /**
     * Builds the expected header from the Hijri month name, indexed from 0, and the Hijri year;
     * month 9 uses months[8].
     */
    private String title(DateTime month) {
        return months[month.getMonthOfYear() - 1] + " " + month.getYear();
    }

    /**
     * Moves the same instant to the ISO chronology in the same zone, giving the Gregorian day
     * shown as a cell's second number.
     */
    private static int gregorianDay(DateTime hijri) {
        return hijri.withChronology(ISOChronology.getInstance(hijri.getZone())).getDayOfMonth();
    }

    private static String gregorian(DateTime hijri) {
        return hijri.withChronology(ISOChronology.getInstance(hijri.getZone())).toString("d MMM yyyy");
    }

    /** "hijri/gregorian" day numbers of the cells drawn in the given colour. */
    private List<String> cells(int colour) {
        List<String> found = new ArrayList<String>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            if (cell.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) cell.getBackground()).getColor() == activity.getResources().getColor(colour)) {
                found.add(text(cell, R.id.calendar_hijri_day_tv) + "/" + text(cell, R.id.calendar_greg_day_tv));
            }
        }
        return found;
    }

    /**
     * Returns the first cell, scanning from 0, whose Hijri text matches. The loop has no end
     * condition and relies on the day being in the grid.
     */
    private int position(String hijriDay) {
        for (int i = 0; ; i++) {
            if (text(grid.getAdapter().getView(i, null, grid), R.id.calendar_hijri_day_tv).equals(hijriDay)) {
                return i;
            }
        }
    }

    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
    }

    @Test
    public void monthGridOpensOnTodayAndNavigates() {
        open();
        // Today's cell reads as Hijri day / Gregorian day, for example 15/3.
        String todayCell = today.getDayOfMonth() + "/" + gregorianDay(today);
        assertEquals(title(today), title());
        // On opening, today's cell must be the only one with the selected colour.
        assertEquals(List.of(todayCell), cells(R.color.calendar_selected_bg));

        activity.findViewById(R.id.calendar_right_btn).performClick();
        assertEquals(title(today.plusMonths(1)), title());
        assertTrue(cells(R.color.calendar_selected_bg).isEmpty());
        activity.findViewById(R.id.calendar_left_btn).performClick();
        // Two steps back from the month after today's must land on the month before it.
        activity.findViewById(R.id.calendar_left_btn).performClick();
        assertEquals(title(today.minusMonths(1)), title());

        activity.findViewById(R.id.calendart_today_btn).performClick();
        assertEquals(title(today), title());
        assertEquals(List.of(todayCell), cells(R.color.calendar_selected_bg));

        // Selecting day 1 moves the selected colour there and leaves today's cell in the today
        // colour. When today is day 1, both marks fall on the same cell, so that check is skipped.
        click(grid, position("1"));
        assertEquals(List.of("1/" + gregorianDay(today.withDayOfMonth(1))), cells(R.color.calendar_selected_bg));
        if (today.getDayOfMonth() != 1) {
            assertEquals(List.of(todayCell), cells(R.color.calendar_today_bg));
        }
    }

    @Test
    public void holidaysListTheirDatesAndATapShowsTheDay() {
        open();
        int year = today.getYear();
        // Nine holidays are listed for the shown Hijri year; entry 0 must be 1 Muharram and entry
        // 6 must be 1 Shawwal.
        assertEquals(9, holidays.getAdapter().getCount());
        View newYear = holidays.getAdapter().getView(0, null, holidays);
        assertEquals("Islamic New Year", text(newYear, R.id.holiday_name_tv));
        assertEquals("1 Muharram " + year, text(newYear, R.id.holiday_hijri_date_tv));
        // Noon keeps the instant clear of midnight, so the zone cannot move the Gregorian date
        // expected in d MMM yyyy form.
        DateTime firstDay = new DateTime(year, 1, 1, 12, 0, IslamicChronology.getInstance(DateTimeZone.getDefault()));
        assertEquals(gregorian(firstDay), text(newYear, R.id.holiday_greg_date_tv));
        assertEquals("1 Shawwal " + year, text(holidays.getAdapter().getView(6, null, holidays), R.id.holiday_hijri_date_tv));

        // A tapped holiday must switch the grid to its month and select its day.
        click(holidays, 7); // Day of Arafah, 9 Dhu al-Hijjah
        assertEquals("Dhu al-Hijjah " + year, title());
        assertEquals("9", cells(R.color.calendar_selected_bg).get(0).split("/")[0]);

        // stepping into the next year lists that year's holidays
        activity.findViewById(R.id.calendar_right_btn).performClick();
        // The first holiday must now belong to the next Hijri year.
        assertEquals("1 Muharram " + (year + 1), text(holidays.getAdapter().getView(0, null, holidays), R.id.holiday_hijri_date_tv));
    }

    @Test
    public void hijriAdjustmentShiftsTheHijriDays() {
        // The adjustment is +1 on day 1 and -1 on other days, so the shifted day stays in the same
        // month. On day 15 with -1, the selected cell must read 14 beside today's unchanged
        // Gregorian day.
        int adjust = today.getDayOfMonth() == 1 ? 1 : -1;
        // The adjustment is saved as a string under the key exactly as written and committed
        // before open() builds the screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prayer_times_hijri_adjuest", String.valueOf(adjust)).commit();
        open();
        assertEquals(List.of(today.plusDays(adjust).getDayOfMonth() + "/" + gregorianDay(today)), cells(R.color.calendar_selected_bg));
        View newYear = holidays.getAdapter().getView(0, null, holidays);
        assertEquals("1 Muharram " + today.getYear(), text(newYear, R.id.holiday_hijri_date_tv));
        DateTime firstDay = new DateTime(today.getYear(), 1, 1, 12, 0, IslamicChronology.getInstance(DateTimeZone.getDefault()));
        // Shifting Hijri days by adjust moves the Gregorian date of 1 Muharram the other way; with
        // -1 the holiday falls one Gregorian day later.
        assertEquals(gregorian(firstDay.minusDays(adjust)), text(newYear, R.id.holiday_greg_date_tv));
    }

    @Test
    public void namesListInOrderWithNumberTransliterationArabicAndMeaning() {
        ListView list = (ListView) Robolectric.buildActivity(AllahNamesActivity.class).setup().get().findViewById(R.id.allah_names_lv);
        assertEquals(99, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Ranks carry a trailing dot and space, running from 1. at position 0 to 99. at position
        // 98.
        assertEquals("1. ", text(first, R.id.allah_names_rank));
        assertEquals("Ar-Rahmān", text(first, R.id.allah_names_phonetic_name));
        assertEquals("الرحمن", text(first, R.id.allah_names_arabic_name));
        assertEquals("The Most Gracious", text(first, R.id.allah_names_name_meaning));
        View last = list.getAdapter().getView(98, null, list);
        assertEquals("99. ", text(last, R.id.allah_names_rank));
        assertEquals("As-Sabūr", text(last, R.id.allah_names_phonetic_name));
        assertEquals("The Patient", text(last, R.id.allah_names_name_meaning));
    }

    @Test
    public void bannerSlotShowsWhenLoadedAndHidesWhenItFails() {
        // On each screen the ad slot must be visible after setup. Once the banner is set to fail
        // with NO_FILL and loaded again, the slot must be GONE.
        for (Class<? extends Activity> screen : List.of(IslamicCalendarActivity.class, AllahNamesActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            View slot = a.findViewById(R.id.ad_layout);
            assertEquals(screen.getSimpleName(), View.VISIBLE, slot.getVisibility());
            MoPubView banner = (MoPubView) a.findViewById(R.id.adView);
            banner.setFailure(MoPubErrorCode.NO_FILL);
            banner.loadAd();
            assertEquals(screen.getSimpleName(), View.GONE, slot.getVisibility());
        }
    }
}
