/*
 * Sets up ImageFetcher through initInstance and loads a PNG from the server rule into ImageViews.
 * The tests check that the image is kept in the memory cache and in the disk cache, and that a
 * missing URL shows nothing and caches nothing. A third test checks that a disk lookup still
 * returns after a closed disk cache has been cleared. Native graphics mode is used so that PNG
 * encoding and decoding produce real pixels.
 */
package com.zenlanor.muslim.base;

import static com.zenlanor.muslim.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.bitmapfetcher.ImageCache;
import com.zenlanor.muslim.bitmapfetcher.ImageCacheParams;
import com.zenlanor.muslim.bitmapfetcher.ImageFetcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;

/** ImageFetcher as the app sets it up (initInstance), loading from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {
    static final String URL = "http://cdn.example/wallpaper/w1.png";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Application app;
    private File cacheDir;

    @Before
    public void setUp() throws Exception {
        // A 64 x 48 image of a single colour, encoded as PNG, so its size and one pixel can be
        // checked after the round trip through the server.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00A86B);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.put("wallpaper/w1.png", png.toByteArray());
        app = RuntimeEnvironment.getApplication();
        cacheDir = ImageCache.getDiskCacheDir(app, "test-imagecache");
        // Room on the "disk", or the cache stays closed.
        ShadowStatFs.registerStats(cacheDir, 10000, 10000, 10000);
        ImageFetcher.initInstance(app, "test-imagecache");
    }

    private ImageView load(String url) {
        ImageView view = new ImageView(app);
        ImageFetcher.getInstance().loadImage(url, view);
        // Polls until the view gets a drawable or 3 s pass. On a timeout it returns the view
        // anyway, which is how the missing-image test sees null.
        idleUntil(3000, () -> view.getDrawable() != null);
        return view;
    }

    @Test
    public void loadsImageThroughMemoryAndDiskCaches() throws Exception {
        ImageView first = load(URL);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
        assertEquals(0xFF00A86B, shown.getPixel(10, 10));
        // A file named from the hashed URL plus ".0" shows that the disk cache kept the image.
        assertTrue(new File(cacheDir, ImageCache.hashKeyForDisk(URL) + ".0").isFile());

        // With the server stopped, any later successful load must come from a cache.
        server.stop();
        // From memory: shown at once, with no task.
        ImageView second = new ImageView(app);
        ImageFetcher.getInstance().loadImage(URL, second);
        // Checked right after loadImage with no idling, so the drawable must already have been set
        // by that call.
        assertNotNull(second.getDrawable());

        // A new fetcher has an empty memory cache but the same disk cache.
        ImageFetcher.initInstance(app, "test-imagecache");
        Bitmap fromDisk = ((BitmapDrawable) load(URL).getDrawable()).getBitmap();
        assertEquals(64, fromDisk.getWidth());
    }

    @Test
    public void missingImageLeavesViewEmptyAndCachesNothing() throws Exception {
        String missing = "http://cdn.example/wallpaper/none.png";
        assertNull(load(missing).getDrawable());
        assertTrue(!new File(cacheDir, ImageCache.hashKeyForDisk(missing) + ".0").exists());
        // A later load of an image that exists still works.
        assertNotNull(load(URL).getDrawable());
    }

    @Test
    public void clearingAClosedDiskCacheLeavesDiskLookupsAnswering() throws Exception {
        // Built directly rather than through the fetcher, so the test controls the close and the
        // clear.
        final ImageCache cache = ImageCache.newInstance(new ImageCacheParams(app, "test-imagecache"));
        cache.closeDiskCache();
        // clearCache is private, so it is reached by reflection.
        Method clear = ImageCache.class.getDeclaredMethod("clearCache");
        clear.setAccessible(true);
        clear.invoke(cache);
        // The lookup runs on its own daemon thread joined for 3 s. If it blocks, the assert fails
        // instead of hanging the run.
        Thread lookup = new Thread(() -> cache.getBitmapFromDiskCache(URL, 64, 48));
        lookup.setDaemon(true);
        lookup.start();
        lookup.join(3000);
        assertFalse(lookup.isAlive());
    }
}
