/*
 * Robolectric tests of the prayer-time home widget, drawn through ShadowAppWidgetManager. Each
 * test resets PrayerTimes' statics, and a TestSupport rule restores the default time zone
 * afterwards. With a place set, the widget must show the five prayer rows in order, highlight the
 * current prayer and mark the next one. With no place it must show a placeholder instead. Each of
 * the two layouts opens a different screen with its own action when tapped.
 */
package com.zenlanor.muslim.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.muslim.MainActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.PrayActivity;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.widget.Widget;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Row keys that are joined into view ids such as widget_fajr_time, in the order of the day's
     * prayers.
     */
    private static final String[] ROWS = { "fajr", "dhuhr", "asr", "maghrib", "ishaa" };
    @Rule
    public final TestRule defaultZone = TestSupport.restoresTimeZone();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PrayerTimes keeps its prefs and place in statics; start each test from none.
        TestSupport.resetStatics(PrayerTimes.class);
    }

    /**
     * createWidget inflates the layout and runs the provider's update for the new id. getViewFor
     * returns the resulting view tree.
     */
    private View drawWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget.class, R.layout.widget_layout);
        return widgets.getViewFor(id);
    }

    /**
     * Finds ids by name at run time: row asr with part name looks up widget_asr_name.
     */
    private View view(View root, String row, String part) {
        return root.findViewById(app.getResources().getIdentifier("widget_" + row + "_" + part, "id", app.getPackageName()));
    }

    /**
     * The start is read from the application's record, because the widget's click intent is not
     * started from an activity.
     */
    private Intent tap(View v) {
        v.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withAPlaceItShowsTheFivePrayersMarksCurrentAndNextAndOpensThePrayerScreen() {
        // A zone where it is now 13:30, at the longitude whose solar noon is 12:00 there: Dhuhr
        // is the current prayer and Asr the next.
        long now = System.currentTimeMillis();
        // now / 60000 % 1440 is the UTC minute of the day. The offset to 13:30 (810) is brought
        // into 0..1439 and then into -719..720. At UTC 09:00 (540) this gives (810 - 540 + 2880) %
        // 1440 = 270, which is GMT+04:30.
        int minutes = (int) ((13 * 60 + 30 - now / 60000 % 1440 + 2880) % 1440);
        if (minutes > 720) {
            minutes -= 1440;
        }
        // The hours are printed with %+03d and the minutes as an absolute value; -90 gives -90 /
        // 60 = -1 and |-90 % 60| = 30, so GMT-01:30.
        TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:%02d", minutes / 60, Math.abs(minutes % 60)));
        TimeZone.setDefault(zone);
        LocationBean place = new LocationBean();
        place.setLatitude(0);
        // Solar noon moves 4 minutes per degree of longitude, so offset / 4 is the longitude whose
        // noon is 12:00 local; 270 minutes gives 67.5 degrees east.
        place.setLongitude(minutes / 4.0);
        place.setTimeZone(zone);
        place.setCountry("Equator");
        PrayerTimes.getInstance(app).setLocation(place);

        View root = drawWidget();
        assertEquals(View.VISIBLE, root.findViewById(R.id.widget_prayer_time_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.widget_none_layout).getVisibility());
        String[] names = { "Fajr", "Dhuhr", "Asr", "Maghrib", "Isha" };
        String[] times = new String[5];
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((TextView) view(root, ROWS[i], "name")).getText().toString());
            times[i] = ((TextView) view(root, ROWS[i], "time")).getText().toString();
            // Times are HH:mm strings, so string order is time order, and each must be later than
            // the one before it.
            assertTrue(times[i], times[i].matches("\\d\\d:\\d\\d") && (i == 0 || times[i - 1].compareTo(times[i]) < 0));
        }
        // Dhuhr must fall between 11:40 and 12:30, leaving room for the seasonal drift of solar
        // noon.
        assertTrue(times[1], times[1].compareTo("11:40") > 0 && times[1].compareTo("12:30") < 0);
        for (String row : ROWS) {
            // Only the Dhuhr row may show yellow and the prayer icon with green hidden, and only
            // the Asr row may show the next-prayer mark.
            assertEquals(row, row.equals("dhuhr") ? View.VISIBLE : View.INVISIBLE, view(root, row, "yellow").getVisibility());
            assertEquals(row, row.equals("dhuhr") ? View.VISIBLE : View.INVISIBLE, view(root, row, "prayer_icon").getVisibility());
            assertEquals(row, row.equals("dhuhr") ? View.INVISIBLE : View.VISIBLE, view(root, row, "green").getVisibility());
            assertEquals(row, row.equals("asr") ? View.VISIBLE : View.INVISIBLE, view(root, row, "next_prayer").getVisibility());
        }

        Intent open = tap(root.findViewById(R.id.widget_prayer_time_layout));
        assertEquals(PrayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("widget_prayertime", open.getAction());
    }

    @Test
    public void withNoPlaceItShowsThePlaceholderThatOpensTheMainScreen() {
        // After the reset no place is set, so the placeholder must show and the times layout must
        // be gone.
        View root = drawWidget();
        assertEquals(View.VISIBLE, root.findViewById(R.id.widget_none_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.widget_prayer_time_layout).getVisibility());

        Intent open = tap(root.findViewById(R.id.widget_none_layout));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("widget_location", open.getAction());
    }
}
