/*
 * Shared set-up for the places tests: it clears four singleton classes through TestSupport, grants
 * fine and coarse location permission, gets the shadow LocationManager and turns off both location
 * providers.
 */
package com.zenlanor.muslim.places;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;

import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.database.LocationDatabase;
import com.zenlanor.muslim.pray.LocationSearcher;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.qibla.LocationFinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Set-up shared by the places tests; the rest is in com.zenlanor.muslim.TestSupport. */
final class PlacesTestSupport {

    /** Drops the singletons these screens use, as a new process would, and grants location access. */
    static void resetStatics() throws Exception {
        TestSupport.resetStatics(PrayerTimes.class, LocationFinder.class, LocationDatabase.class, LocationSearcher.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Looks up the service on the current application at each call, so it returns the shadow for
     * the running test.
     */
    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    static void providersOff() {
        // Both the GPS and the network provider are disabled, so neither can supply a location.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }
}
