/*
 * Drives the reciter grid of QuranAudioSettingActivity: nine reader tiles, a check on the chosen
 * one, an add image on readers whose add-on package is missing, add-on downloads, and package
 * broadcasts. The server rule serves the recitaer JSON list and the APK files the screen requests.
 * install registers a package with Robolectric's package manager so that its reader counts as
 * present, and packageEvent addresses ADDED and REMOVED broadcasts directly to InstallRecevier.
 * open stores the grid in a field that mark, ring and tap use, so each test calls open before
 * those helpers. The helpers rebuild a tile through getView each time, so every check sees the
 * adapter's current data.
 */
package com.zenlanor.muslim.quransettings;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.quransettings.QsetSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.quran.QuranAudioSettingActivity;
import com.zenlanor.muslim.receiver.InstallRecevier;
import com.zenlanor.muslim.util.FileSizeFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** QuranAudioSettingActivity: the nine readers, choosing one, getting an add-on, package events. */
@RunWith(RobolectricTestRunner.class)
public class ReciterTest {

    /**
     * The add-on package for the reader at tile 3; its APK is served under this name and expected
     * back at the installer.
     */
    private static final String BASFAR = "com.zenlanor.muslim.recitaer.basfar";

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private Application app;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    private QuranPrefs prefs() {
        return QuranPrefs.getInstance(app);
    }

    private void open() {
        QuranAudioSettingActivity activity = Robolectric.buildActivity(QuranAudioSettingActivity.class)
                .setup().get();
        grid = (GridView) activity.findViewById(R.id.audio_setting_gridview);
    }

    /** The mark on a reader: the check or add image, or 0 when none shows. */
    private int mark(int position) {
        // getView with a null convertView builds a new tile from the adapter's current state, not
        // a view that may be out of date.
        ImageView mark = (ImageView) grid.getAdapter().getView(position, null, grid)
                .findViewById(R.id.audio_reader_check_iv);
        // getCreatedFromResId gives the drawable's resource id for comparison with R.drawable
        // constants; an image that is not visible counts as 0 whatever it holds.
        return mark.getVisibility() != View.VISIBLE ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private boolean ring(int position) {
        // True while the tile's download progress bar is visible.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.audio_apk_download_bar)
                .getVisibility() == View.VISIBLE;
    }

    private void tap(int position) {
        // Passes the position as both position and id; idle then runs what the click queued, such
        // as a dialog or a pref write.
        grid.performItemClick(null, position, position);
        idle();
    }

    /**
     * Collects text depth-first: a TextView gives its own text, a ViewGroup joins its children's
     * text with a newline after each, and any other view gives "". Callers use contains, so the
     * dialog's layout order does not matter.
     */
    private static String dialogText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String text = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += dialogText(((ViewGroup) view).getChildAt(i)) + "\n";
            }
        }
        return text;
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only packageName is filled in, which is all the reader check needs here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void nineReadersWithTheChosenOneChecked() {
        // Tile 3's add-on is installed. Reader 5 is stored as the choice, but its add-on is not
        // installed.
        install(BASFAR);
        // A stored reader whose add-on is gone falls back to the first.
        prefs().setAudioReader(5);
        open();
        // Opening the screen resets the stored choice to 0 because reader 5's add-on is absent.
        assertEquals(0, prefs().getAudioReader());
        String[] names = app.getResources().getStringArray(R.array.quran_audio_reader);
        assertEquals(9, grid.getAdapter().getCount());
        // The scrolling grid lays out all nine, not one row.
        assertEquals(9, grid.getChildCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(names[i], ((TextView) grid.getAdapter().getView(i, null, grid)
                    .findViewById(R.id.audion_setting_text_tv)).getText());
        }
        assertEquals(R.drawable.quran_audio_reader_checked, mark(0));
        assertEquals(0, mark(1));
        // Tile 3 has no mark because its add-on was installed above; tile 4's add-on is missing,
        // so it shows the add image.
        assertEquals(0, mark(3));
        assertEquals(R.drawable.quran_audio_reader_add, mark(4));

        tap(3);
        assertEquals(3, prefs().getAudioReader());
        // The previous choice, 0, is kept as the last reader.
        assertEquals(0, prefs().getLastAudioReader());
        assertEquals(R.drawable.quran_audio_reader_checked, mark(3));
        assertEquals(0, mark(0));
    }

    @Test
    public void whileQuranPlaysTheChoiceIsAskedFirstAndStopsIt() {
        MediaPlayService service = bindableService();
        MediaModuleManager manager = MediaModuleManager.getInstance(app);
        // The manager binds to the service from bindableService, so isServicePlaying reflects the
        // playQuran call below.
        manager.bindService();
        idle();
        service.playQuran("http://download.media-host.example/download/quran/001001.mp3", 1);
        idle();
        assertTrue(manager.isServicePlaying());
        open();

        tap(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog.getWindow().getDecorView())
                .contains(app.getString(R.string.quran_reader_change_tip)));
        // While audio plays, a tap only opens the confirmation dialog; the choice is not stored
        // yet.
        assertEquals(0, prefs().getAudioReader());

        // button1 is the dialog's positive button; confirming stores reader 2 and stops playback.
        dialog.findViewById(R.id.button1).performClick();
        idle();
        assertEquals(2, prefs().getAudioReader());
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.quran_audio_reader_checked, mark(2));
    }

    @Test
    public void anAddOnShowsItsSizeThenDownloadsAndGoesToTheInstaller() throws Exception {
        mountStorage();
        // Builds {"recitaers":[{"name":p0,"size":40960},{"name":p1,"size":40961},...]} with one
        // entry per quran_recitaer_download package, each with a different size. The dialog for
        // tile 3 is expected to show 40960.
        StringBuilder json = new StringBuilder("{\"recitaers\":[");
        String[] packages = app.getResources().getStringArray(R.array.quran_recitaer_download);
        for (int i = 0; i < packages.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(packages[i])
                    .append("\",\"size\":").append(40960 + i).append('}');
        }
        server.put("download/commends/recitaer.json", (json + "]}").getBytes("UTF-8"));
        // 40960 zero bytes served as the APK; the file handed to the installer must have this same
        // length.
        server.put("download/recitaer/" + BASFAR + ".apk", new byte[40960]);
        open();
        // The list fetch is finished once AppPrefs holds a nonzero recitaer time; idle then drains
        // the UI update that follows it.
        idleUntil(5000, () -> AppPrefs.getInstance(app).getRecitaerTime() != 0);
        idle();

        tap(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog.getWindow().getDecorView()).contains(
                app.getString(R.string.download_apk_tip, FileSizeFormat.formatSizeWithScale(40960, 0))));
        dialog.findViewById(R.id.button1).performClick();

        boolean ringShown = false;
        Intent installer = null;
        // Polls up to 400 times, 10 ms apart (about 4 s), running one main-looper task per turn so
        // the progress ring can be seen mid-download. It stops as soon as an activity start is
        // recorded.
        for (int i = 0; i < 400 && installer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
            ringShown |= ring(3);
            installer = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(ringShown);
        // The ring is hidden again once the download hands off to the installer.
        assertFalse(ring(3));
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The data URI's path is the downloaded file, so its name and size can be checked.
        File apk = new File(installer.getData().getPath());
        assertEquals(BASFAR + ".apk", apk.getName());
        assertEquals(40960, apk.length());
    }

    @Test
    public void aFailedAddOnDownloadSaysSo() throws Exception {
        // No files are put on the server, so the APK request fails.
        mountStorage();
        open();
        tap(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // Waits up to 5000 ms for the failure toast.
        idleUntil(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.toast_download_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(ring(4));
        assertEquals(R.drawable.quran_audio_reader_add, mark(4));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A package broadcast for the manifest's InstallRecevier; addressed to it, since Robolectric's
     * copy of the manifest filter drops its "package" scheme.
     */
    private Intent packageEvent(String action) {
        // The URI carries the package name in the "package:" scheme, and setClass makes the
        // broadcast explicit.
        return new Intent(action, Uri.parse("package:" + BASFAR)).setClass(app, InstallRecevier.class);
    }

    @Test
    public void packageEventsUpdateTheList() {
        open();
        assertEquals(R.drawable.quran_audio_reader_add, mark(3));
        app.sendBroadcast(packageEvent(Intent.ACTION_PACKAGE_ADDED));
        idle();
        // After ADDED, tile 3 loses its add image.
        assertEquals(0, mark(3));

        tap(3);
        assertEquals(3, prefs().getAudioReader());
        app.sendBroadcast(packageEvent(Intent.ACTION_PACKAGE_REMOVED));
        idle();
        // After REMOVED, the chosen tile 3 no longer counts, so the choice falls back to reader 0
        // and tile 3 shows the add image again.
        assertEquals(0, prefs().getAudioReader());
        assertEquals(R.drawable.quran_audio_reader_checked, mark(0));
        assertEquals(R.drawable.quran_audio_reader_add, mark(3));
    }

    @Test
    public void aClosedScreenHearsNoMorePackageEvents() {
        ActivityController<QuranAudioSettingActivity> screen = Robolectric
                .buildActivity(QuranAudioSettingActivity.class).setup();
        grid = (GridView) screen.get().findViewById(R.id.audio_setting_gridview);
        // After the screen is destroyed, an ADDED broadcast must leave tile 3 showing the add
        // image.
        screen.pause().stop().destroy();
        app.sendBroadcast(packageEvent(Intent.ACTION_PACKAGE_ADDED));
        idle();
        assertEquals(R.drawable.quran_audio_reader_add, mark(3));
    }
}
