/*
 * Checks the home screen's prayer header against places stored in preferences and against device
 * locations fed through the shadowed LocationManager. Each test resets the app's singletons, sets
 * up a place or a location state, starts MainActivity and reads views by id. Tests that store a
 * place that is 90 minutes past solar noon also move the JVM default time zone, so the date and
 * countdown line up with that place. The other tests cover a missing place: a GPS fix stored in
 * preferences, disabled location leading to the settings screen, and a place picked by hand.
 */
package com.zenlanor.muslim.shell;

import static com.zenlanor.muslim.TestSupport.text;
import static com.zenlanor.muslim.TestSupport.waitFor;
import static com.zenlanor.muslim.shell.ShellTestSupport.dialogShowing;
import static com.zenlanor.muslim.shell.ShellTestSupport.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.zenlanor.muslim.MainActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.calendar.IslamicCalendarActivity;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.PrayActivity;
import com.zenlanor.muslim.pray.PrayerTimes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The prayer header of the home screen, and locating the device at start. */
@RunWith(RobolectricTestRunner.class)
public class HomeHeaderTest {

    /**
     * The server rule wraps every test, because starting MainActivity can make network requests.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    /**
     * storePlaceAfterNoon calls TimeZone.setDefault, and that change lasts for the whole JVM, so
     * this rule wraps each test around it.
     */
    @Rule
    public final TestRule deviceZone = TestSupport.restoresTimeZone();

    private Application app;
    private ShadowLocationManager location;

    @Before
    public void setUp() throws Exception {
        // Clears the statics of PrayerTimes, LocationFinder, NotificationHelper, FontManager,
        // AppPrefs and PrefsStore and mounts external storage, so state from an earlier test
        // cannot leak into this one.
        ShellTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // The shadow lets tests turn providers and location on or off and deliver fixes.
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * A place where it is now about 90 minutes after solar noon, between Dhuhr and Asr. The device
     * clock is set to its zone, as on a phone that is there.
     */
    private void storePlaceAfterNoon() {
        // Takes the UTC time of day in hours from the wall clock; local solar time at longitude
        // lng is utcHours + lng/15, so lng is chosen to make that 13.5. At 10:00 UTC, lng = (13.5
        // - 10) * 15 = 52.5 and solar time is 10 + 3.5 = 13.5.
        double utcHours = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        double lng = (13.5 - utcHours) * 15;
        // Wraps into (-180, 180]: at 01:00 UTC the raw 187.5 becomes -172.5, and 1 - 11.5 = -10.5
        // is still 13.5 modulo 24.
        lng = lng > 180 ? lng - 360 : lng <= -180 ? lng + 360 : lng;
        // The whole-hour zone nearest the longitude, formatted with a sign and two digits: 52.5 /
        // 15 = 3.5 rounds to 4, giving GMT+04:00; -172.5 gives -11.5, which Math.round takes to
        // -11.
        int offset = (int) Math.round(lng / 15);
        String zone = String.format("GMT%+03d:00", offset);
        ShellTestSupport.storePlace("Testville", 21.42, lng, zone);
        // The default zone follows the place, so the weekday and the countdown are computed in the
        // place's own time.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
    }

    @Test
    public void headerShowsDatePlaceCurrentPrayerAndATickingCountdown() throws Exception {
        storePlaceAfterNoon();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_board_top_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_location_set_rl).getVisibility());
        assertEquals("Testville", text(root, R.id.main_location_tv));
        // The weekday is read in the default zone just set, so it is the place's day.
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(root, R.id.islamic_cal_week_tv));
        assertFalse(text(root, R.id.islamic_cal_day_tv).isEmpty());
        assertFalse(text(root, R.id.islamic_cal_month_tv).isEmpty());
        assertEquals(app.getString(R.string.main_dashboard_curis), text(root, R.id.pray_time_tv));
        // Index 3 is the prayer name the header shows in the gap between Dhuhr and Asr.
        assertEquals(app.getString(PrayerTimes.prayerNameResId(app, 3)), text(root, R.id.pray_name_tv));

        // Runs the looper for a second so the countdown has ticked at least once before it is
        // read.
        TestSupport.later(1000);
        String countdown = text(root, R.id.pray_countdown_tv);
        // The expected form is a minus sign followed by h:mm:ss, with one hour digit.
        assertTrue(countdown, countdown.matches("-\\d:\\d\\d:\\d\\d"));
        // More than a second of real clock time passes, then the looper runs one more tick, so the
        // next value must differ.
        Thread.sleep(1100);
        TestSupport.later(1000);
        assertNotEquals(countdown, text(root, R.id.pray_countdown_tv));

        // The left dashboard block opens the prayer screen and the right block opens the calendar;
        // each start is taken from the shadow's queue in order.
        main.findViewById(R.id.dashboard_left_rl).performClick();
        assertEquals(PrayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.dashboard_right_calendar).performClick();
        assertEquals(IslamicCalendarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPlaceTheAppSaysSoLocatesAndStoresTheFix() throws Exception {
        // With GPS on and no stored place, starting the activity shows the missing-place row and a
        // dialog with a progress bar while it locates.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_location_set_rl).getVisibility());
        assertEquals(app.getString(R.string.prayer_place_none), text(main.getWindow().getDecorView(), R.id.main_location_tv));
        final Dialog locating = dialogWith(R.id.locating_pb);
        assertTrue(locating.isShowing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.47);
        fix.setLongitude(39.61);
        fix.setTime(System.currentTimeMillis());
        location.simulateLocation(fix);
        // The fix is handled asynchronously, so the test waits until PrayerTimes holds a location
        // before it reads preferences.
        waitFor(() -> PrayerTimes.getLocation() != null);
        // The latitude is stored as a float, so it is compared within 0.001.
        assertEquals(24.47, PreferenceManager.getDefaultSharedPreferences(app).getFloat("location_latitude", 0), 0.001);
        assertFalse(locating.isShowing());
        // The fix is named after the nearest place and the header shows it.
        waitFor(() -> !app.getString(R.string.prayer_place_none).equals(text(main.getWindow().getDecorView(), R.id.main_location_tv)));
        assertEquals(View.GONE, main.findViewById(R.id.main_location_set_rl).getVisibility());
    }

    @Test
    public void withLocationOffTheAppOffersLocationSettings() throws Exception {
        // With location off, a dialog shows the providers-disabled text, and its first button
        // opens the system location settings.
        location.setLocationEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = dialogShowing(R.id.message, app.getString(R.string.location_providers_disabled));
        dialog.findViewById(R.id.button1).performClick();
        // Lets the work posted by the click run before the started intent is checked.
        TestSupport.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void pickingAPlaceShowsItsPrayerBoardAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_location_set_rl).performClick();
        LocationBean mecca = new LocationBean();
        mecca.setLatitude(21.42);
        mecca.setLongitude(39.83);
        mecca.setCountry("Mecca");
        mecca.setTimeZone(TimeZone.getTimeZone("Asia/Riyadh"));
        // The place is handed to the PrayerTimes singleton first and only then reported to the
        // activity, so the board can show it at once with no locating step.
        PrayerTimes.getInstance(app).setLocation(mecca);
        main.onLocationPicked(mecca);
        TestSupport.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_board_top_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_location_set_rl).getVisibility());
        assertEquals("Mecca", text(main.getWindow().getDecorView(), R.id.main_location_tv));
    }
}
