/*
 * Tests the launcher start: SplashActivity shows its artwork while MuslimApplication restores the
 * two bundled databases, and MainActivity opens only after a delay. bundled unpacks the first
 * entry of an asset zip into a temporary folder, giving the exact bytes each restored file must
 * equal. The second test calls AssetRestorer directly with a destination whose ".bak" path is
 * already taken by a folder.
 */
package com.zenlanor.muslim.shell;

import static com.zenlanor.muslim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zenlanor.muslim.MainActivity;
import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.SplashActivity;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.util.AssetRestorer;
import com.zenlanor.muslim.util.ZipUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** Start from the launcher: databases restored, splash artwork, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.resetStatics();
    }

    /** The first entry of a bundled zip, unpacked here for comparison. */
    private byte[] bundled(String zip) throws Exception {
        // The zip copy and its unpacked output both live in the temporary folder, which JUnit
        // deletes after the test.
        File copy = tmp.newFile(zip), out = tmp.newFile(zip + ".db");
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(zip);
        // The asset stream is copied to a real file because extractFirstEntry works on file paths.
        Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        assertTrue(ZipUtil.extractFirstEntry(copy.getPath(), out.getPath()));
        return Files.readAllBytes(out.toPath());
    }

    @Test
    public void launcherRestoresDatabasesShowsArtworkAndOpensMain() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final File quran = new File(app.getFilesDir(), "quran_v2.db"), geography = new File(app.getFilesDir(), "geography.db");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        final ImageView background = (ImageView) splash.findViewById(R.id.splash_bg_iv);
        // The artwork loads off the main thread; waitFor polls until the image has a drawable.
        waitFor(() -> background.getDrawable() != null);
        // The name is shown as an image, while the name text and the date are hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.app_name_iv).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.app_name_tv).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_date_tv).getVisibility());

        final byte[] quranDb = bundled("quran_v2.zip"), geographyDb = bundled("geography.zip");
        // Waits until the app reports it is initialized and both files match the bundled bytes
        // exactly, so a file that is only partly written does not pass.
        waitFor(() -> MuslimApplication.isInitialized() && quran.exists() && geography.exists()
                && Arrays.equals(quranDb, Files.readAllBytes(quran.toPath()))
                && Arrays.equals(geographyDb, Files.readAllBytes(geography.toPath())));
        // peek leaves the queue as it is; no activity has been started yet.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Advancing 1500 ms lets the splash delay run out, after which MainActivity is started and
        // the splash finishes.
        TestSupport.later(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void restoreFromAZippedAssetFailsWhenItsEntryCannotBeWritten() throws Exception {
        File dest = new File(tmp.getRoot(), "geography.db");
        // A folder stands where the entry is unpacked to.
        assertTrue(new File(dest.getPath() + ".bak").mkdir());
        assertFalse(AssetRestorer.restoreAssetFile("geography", dest.getPath()));
        // A failed restore leaves no file at the destination.
        assertFalse(dest.exists());
    }
}
