package com.zenlanor.muslim.places;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenlanor.muslim.database.LocationDatabase;
import com.zenlanor.muslim.pray.LocationSearcher;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.qibla.LocationFinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/** Shared set-up for the places tests. */
final class PlacesTestSupport {

    /** The app's singletons outlive a Robolectric test; this drops them, as a new process would. */
    static void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[] { PrayerTimes.class, LocationFinder.class, LocationDatabase.class, LocationSearcher.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Stores a place the way PrayerTimes.setLocation does, without its side effects. */
    static void storePlace(String place, String country, double lat, double lng, String zone) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("location_latitude", (float) lat).putFloat("location_longitude", (float) lng)
                .putString("location_placename", place).putString("location_countryname", country)
                .putString("location_timezone_id", zone).commit();
    }

    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    static void providersOff() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads finish, running what they post to the main thread, until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
