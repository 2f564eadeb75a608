package com.zenlanor.muslim.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.zenlanor.muslim.bitmapfetcher.ImageCache;
import com.zenlanor.muslim.bitmapfetcher.ImageFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandInServer;

/** ImageFetcher as the app sets it up (initInstance), loading from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {
    static final String URL = "http://cdn.example/wallpaper/w1.png";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private Application app;
    private File cacheDir;

    @Before
    public void setUp() throws Exception {
        File root = tmp.newFolder("content");
        File image = new File(root, "wallpaper/w1.png");
        image.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00A86B);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server = new StandInServer(root);
        StandInServer.useAsProxy(server.start(0));
        app = RuntimeEnvironment.getApplication();
        cacheDir = ImageCache.getDiskCacheDir(app, "test-imagecache");
        // Room on the "disk", or the cache stays closed.
        ShadowStatFs.registerStats(cacheDir, 10000, 10000, 10000);
        ImageFetcher.initInstance(app, "test-imagecache");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ImageView load(String url) throws InterruptedException {
        ImageView view = new ImageView(app);
        ImageFetcher.getInstance().loadImage(url, view);
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    @Test
    public void loadsImageThroughMemoryAndDiskCaches() throws Exception {
        ImageView first = load(URL);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
        assertEquals(0xFF00A86B, shown.getPixel(10, 10));
        assertTrue(new File(cacheDir, ImageCache.hashKeyForDisk(URL) + ".0").isFile());

        server.stop();
        // From memory: shown at once, with no task.
        ImageView second = new ImageView(app);
        ImageFetcher.getInstance().loadImage(URL, second);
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
}
