/*
 * Tests the location picker dialog, shown over a bare activity. It covers a name search, a GPS fix
 * that resolves to the nearest known place, a fix far from every place, and no providers at all.
 * setUp shows a fresh dialog for each test and records what the listener receives. The tests drive
 * the dialog's views and idle the main looper. They then check the dialog's text, the shared
 * preferences, PrayerTimes' stored location and the scheduled alarms.
 */
package com.zenlanor.muslim.places;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.places.PlacesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.qibla.LocationPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest {

    /**
     * Holds the last location passed to the listener and stays null until a pick is made.
     */
    private final LocationBean[] picked = new LocationBean[1];
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationPickerDialog picker = new LocationPickerDialog(activity);
        picker.setListener(location -> picked[0] = location);
        picker.show();
        // This is the dialog the picker put on screen. Every view lookup in these tests goes
        // through it.
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Types the text and taps search, then waits until either the no-match view shows or the list
     * gets an adapter. This lets the same helper serve both matching and non-matching searches. It
     * returns the list either way.
     */
    private ListView search(String text) throws Exception {
        ((EditText) dialog.findViewById(R.id.et_search_place)).setText(text);
        dialog.findViewById(R.id.btn_search_place).performClick();
        ListView list = (ListView) dialog.findViewById(R.id.lv_place_change);
        View none = dialog.findViewById(R.id.tv_place_none);
        waitFor(10000, () -> none.getVisibility() == View.VISIBLE || list.getAdapter() != null);
        return list;
    }

    @Test
    public void searchListsMatchingPlacesAndAPickIsStored() throws Exception {
        // A partial name is enough: "Makka" yields exactly one row.
        ListView list = search("Makka");
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_settings_pray_item);
        // Search rows join the city and the country with two spaces.
        assertEquals("Makkah  Saudi Arabia", row.getText().toString());

        list.performItemClick(null, 0, 0);
        // A tap on a row closes the dialog, calls the listener and stores the place, all in one
        // step. The city name comes back through getCountry.
        assertFalse(dialog.isShowing());
        assertEquals("Makkah", picked[0].getCountry());
        LocationBean stored = PrayerTimes.getLocation();
        assertEquals(21.43, stored.getLatitude(), 0.01);
        assertEquals("Asia/Riyadh", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("location_timezone_id", null));
        // the six prayer alarms are set again for the new place
        assertEquals(6, shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class))
                .getScheduledAlarms().size());
    }

    @Test
    public void aNameMatchingNothingListsNothing() throws Exception {
        ListView list = search("Qqxzy");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_place_none).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aFixBecomesTheNearestPlaceAndOkStoresIt() throws Exception {
        // Cairo is stored first, so the check further down can show that a fix alone does not
        // overwrite it.
        storePlace("Cairo", "Egypt", 30.05, 31.25, "Africa/Cairo");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.44);
        fix.setLongitude(39.80);
        fix.setTime(System.currentTimeMillis());
        // The fix is a few hundredths of a degree from Makkah's 21.43, so Makkah is expected as
        // the nearest place.
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The fix is set after the dialog is already showing. The test then idles the main looper
        // 600 ms before it reads the result.
        dialog.findViewById(R.id.menu_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView name = (TextView) dialog.findViewById(R.id.tv_city_name_loading_failure);
        waitFor(10000, () -> name.getText().toString().startsWith("Makkah"));
        // The fix result joins city and country with a comma and no space, unlike the search rows.
        assertEquals("Makkah,Saudi Arabia", name.getText().toString());
        // the fix alone leaves the stored place where it was
        assertEquals(30.05, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getFloat("location_latitude", 0), 0.001);

        View ok = dialog.findViewById(R.id.dlg_location_finder_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // OK is what stores the found place and passes it to the listener.
        ok.performClick();
        assertEquals("Makkah", PrayerTimes.getLocation().getCountry());
        assertEquals(21.43, PrayerTimes.getLocation().getLatitude(), 0.01);
        assertEquals("Makkah", picked[0].getCountry());
    }

    @Test
    public void aFixFarFromEveryPlaceOffersTheSettings() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix is at -40,-140, far from every known place. The expected result is therefore the
        // settings link and no OK button.
        fix.setLatitude(-40.0);
        fix.setLongitude(-140.0);
        fix.setTime(System.currentTimeMillis());
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View settings = dialog.findViewById(R.id.tv_settings_network);
        waitFor(10000, () -> settings.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_location_finder_ok).getVisibility());
    }

    @Test
    public void providersOffSaysSo() throws Exception {
        // Providers are turned off after setUp has shown the dialog. The looper is then idled so
        // the dialog's lookup runs with no provider.
        providersOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_fail),
                ((TextView) dialog.findViewById(R.id.tv_city_name_loading_failure)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_settings_network).getVisibility());
    }
}
