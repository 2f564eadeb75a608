/*
 * Robolectric tests for three screens: the nearby-mosque list, the mosque map it opens, and the
 * paged wallpaper list. Each test clears shared singletons, puts JSON or PNG bodies on the server
 * rule under the paths the screen requests, and builds the activity. It then waits for the
 * background load and checks rows, started intents, toasts and the system wallpaper. The list test
 * stores a place first, so distances are measured from that place. The map test builds by hand the
 * intent that a tap on a list row sends.
 */
package com.zenlanor.muslim.places;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.places.PlacesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.bitmapfetcher.ImageCache;
import com.zenlanor.muslim.bitmapfetcher.ImageFetcher;
import com.zenlanor.muslim.mosques.NearBy;
import com.zenlanor.muslim.mosques.NearByGoogleActivity;
import com.zenlanor.muslim.mosques.NearByListActivity;
import com.zenlanor.muslim.view.CustomeListView;
import com.zenlanor.muslim.wallpaper.WallpaperActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MosquesAndWallpaperTest {

    /**
     * The field is not static, and JUnit makes a new test instance for each test, so bodies added
     * with put are seen only by the test that adds them.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so a singleton left behind by an earlier test cannot carry a
        // stored place or an open database into this one.
        resetStatics();
    }

    @Test
    public void nearbyListsTheMosquesAroundTheStoredPlaceNearestFirstAndATapOpensTheMap() throws Exception {
        // The JSON order differs from the expected list order, so the test checks that the screen
        // sorts by distance. From the stored place at 51.5145,-0.0750, Whitechapel is about 0.003°
        // north (≈334 m) and 0.0097° east (≈672 m at this latitude), which is ≈750 m. Regent's
        // Park is ≈6.6 km away and Cairo thousands of km.
        server.put("places/mosques.json", "[{\"name\":\"Al-Azhar Mosque\",\"description\":\"Cairo\",\"latitude\":30.0457,\"longitude\":31.2627},"
                + "{\"name\":\"London Central Mosque\",\"description\":\"Regent's Park\",\"latitude\":51.5287,\"longitude\":-0.1674},"
                + "{\"name\":\"East London Mosque\",\"description\":\"Whitechapel\",\"latitude\":51.5175,\"longitude\":-0.0653}]");
        storePlace("London", "United Kingdom", 51.5145, -0.0750, "Europe/London");
        NearByListActivity activity = Robolectric.buildActivity(NearByListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.nearby_lv);
        // The adapter is set only after the fetch and sort finish, so reading the list any earlier
        // would fail.
        waitFor(10000, () -> list.getAdapter() != null);

        // The Cairo entry is counted too, so no distance cut-off removes far mosques from the
        // list.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("East London Mosque", text(first, R.id.nearby_name_tv));
        assertEquals("Whitechapel", text(first, R.id.nearby_desc_tv));
        // The pattern accepts 700–799 m, which covers the ≈750 m worked out above. The text itself
        // is the failure message, so a wrong value shows up in the report.
        assertTrue(text(first, R.id.nearby_distance_tv), text(first, R.id.nearby_distance_tv).matches("7\\d\\d m"));
        assertEquals("London Central Mosque", text(list.getAdapter().getView(1, null, list), R.id.nearby_name_tv));
        // The Cairo row is far enough away that its distance is shown in kilometres rather than
        // metres.
        assertTrue(text(list.getAdapter().getView(2, null, list), R.id.nearby_distance_tv).endsWith(" km"));

        // Position 1 is the second-nearest mosque, not the second entry in the JSON. The intent
        // must therefore carry the mosque as sorted.
        list.performItemClick(null, 1, 1);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(NearByGoogleActivity.class.getName(), map.getComponent().getClassName());
        NearBy mosque = map.getParcelableExtra("dest_location");
        assertEquals("London Central Mosque", mosque.name);
        assertEquals(51.5287, mosque.latitude, 1e-6);
        // With no GPS fix in this test, the current-position extras come from the stored place.
        assertEquals(51.5145, map.getDoubleExtra("current_latitude", 0), 1e-4);
        assertEquals(-0.0750, map.getDoubleExtra("current_longitude", 0), 1e-4);
    }

    @Test
    public void nearbyWithNoPlaceAndNoFixSaysSo() {
        // No place is stored and both providers are off, so the screen has no origin to measure
        // from.
        providersOff();
        NearByListActivity activity = Robolectric.buildActivity(NearByListActivity.class).setup().get();
        assertEquals(activity.getString(R.string.nearby_no_location),
                ((TextView) activity.findViewById(R.id.nearby_tip_tv)).getText().toString());
    }

    @Test
    public void mosqueMapShowsMarkersSwitchesTypeAndLinksDirections() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        NearBy mosque = new NearBy();
        mosque.name = "East London Mosque";
        mosque.description = "Whitechapel";
        mosque.latitude = 51.5175;
        mosque.longitude = -0.0653;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearByGoogleActivity.class)
                .putExtra("dest_location", mosque).putExtra("current_latitude", 51.5).putExtra("current_longitude", -0.1);
        NearByGoogleActivity activity = Robolectric.buildActivity(NearByGoogleActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.the_map);
        GoogleMap map = fragment.getMap();
        // support-v4 wraps a layout fragment's view in a frame
        ViewGroup markers = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
        // Two marker views are expected for one mosque plus the current position passed in the
        // extras.
        assertEquals(2, markers.getChildCount());
        // The camera starts centred on the mosque, not on the current position.
        assertEquals(51.5175, map.getCameraTarget().latitude, 1e-6);

        activity.findViewById(R.id.hybridButton).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        activity.findViewById(R.id.terrainButton).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

        // Tapping directions before any marker is selected only shows a toast. The order of these
        // steps matters.
        activity.findViewById(R.id.directionsButton).performClick();
        assertEquals(activity.getString(R.string.google_direct_unselected), ShadowToast.getTextOfLatestToast());
        markers.getChildAt(0).performClick(); // the mosque becomes the destination
        activity.findViewById(R.id.directionsButton).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The start address comes from the current_latitude and current_longitude extras, and the
        // destination from the selected mosque. Each is written as lat,lng in Java's default
        // double form, so 51.5 and -0.1 appear exactly as passed.
        assertEquals("http://maps.google.com/maps?saddr=51.5,-0.1&daddr=51.5175,-0.0653", directions.getDataString());
    }

    /**
     * Encodes a blank RGB image of the given size as PNG, using the JDK's ImageIO on the host JVM,
     * and serves it at path. Only the dimensions matter, because the wallpaper size is checked
     * later.
     */
    private void serveImage(String path, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        server.put(path, png.toByteArray());
    }

    @Test
    public void wallpapersListPageByPageAndTheChosenOneIsSet() throws Exception {
        // Page 1 holds two entries and page 2 holds one, so the list grows from 2 to 3 wallpapers
        // after one page load.
        server.put("wallpaper/list_1.json", "[\"http://cdn.example/w/a.png\",\"http://cdn.example/w/b.png\"]");
        server.put("wallpaper/list_2.json", "[\"http://cdn.example/w/c.png\"]");
        serveImage("w/a.png", 30, 40);
        // Only b has a distinct 36×64 size, so the final size check shows which image became the
        // wallpaper.
        serveImage("w/b.png", 36, 64);
        serveImage("w/c.png", 20, 20);
        // room on the "disk" for the app's image cache, as the app sets it up at start
        ShadowStatFs.registerStats(ImageCache.getDiskCacheDir(RuntimeEnvironment.getApplication(), "iMuslim/imagecache"), 10000, 10000, 10000);
        // This is done before the activity is built, in the order the app uses at start.
        ImageFetcher.initInstance(RuntimeEnvironment.getApplication(), "iMuslim/imagecache");
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        CustomeListView list = (CustomeListView) activity.findViewById(R.id.wallpaper_lv);
        waitFor(10000, () -> list.getAdapter().getCount() == 3); // two wallpapers and the footer

        // scrolled to the end, the next page loads
        list.onScroll(list, 0, 3, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Four rows are three wallpapers plus the footer.
        waitFor(10000, () -> list.getAdapter().getCount() == 4);
        // The entry from page 2 is appended after a and b, at position 2.
        assertEquals("http://cdn.example/w/c.png", list.getItemAtPosition(2));

        View row = list.getAdapter().getView(1, null, list);
        // The row for b must have its image before it is tapped, so that the preview and the
        // setting step have a loaded bitmap.
        waitFor(10000, () -> ((android.widget.ImageView) row).getDrawable() != null);

        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wallpaper_preview_fl).getVisibility());
        activity.findViewById(R.id.wallpaper_set_btn).performClick();
        // Setting the wallpaper finishes asynchronously, so the test waits for the done toast
        // before reading the wallpaper manager.
        waitFor(10000, () -> activity.getString(R.string.wallpaper_set_done).equals(ShadowToast.getTextOfLatestToast()));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // A size of 36×64 matches only b, the tapped row, and shows that it was set at its own
        // size.
        assertEquals(36, wallpaper.getWidth());
        assertEquals(64, wallpaper.getHeight());
        // After setting, the preview overlay is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.wallpaper_preview_fl).getVisibility());
    }
}
