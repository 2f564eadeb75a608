package com.zenlanor.muslim.shell;

import static com.zenlanor.muslim.TestSupport.text;
import static com.zenlanor.muslim.TestSupport.waitFor;
import static com.zenlanor.muslim.shell.ShellTestSupport.dialogShowing;
import static com.zenlanor.muslim.shell.ShellTestSupport.dialogWith;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.zenlanor.muslim.CardActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.util.FileSizeFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Manual update check from the title bar's "more" popup of a base screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private CardActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the new CardActivity starts after the shared
        // support state is reset.
        ShellTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(CardActivity.class).setup().get();
    }

    private void offer(int versionCode, long size) throws Exception {
        String json = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionCode + ".0\",\"size\":" + size
                + ",\"description\":\"Fixes the Qibla\",\"force\":false,\"apk\":\"http://download.app.example/update/new.apk\"}";
        server.put("update/com.zenlanor.muslim.json", json.getBytes("UTF-8"));
    }

    private void clickUpgrade() {
        activity.findViewById(R.id.title_right_iv3).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.main_upgrade_btn).performClick();
    }

    @Test
    public void newerVersionShowsDialogAndUpgradeDownloadsAndInstalls() throws Exception {
        byte[] apk = new byte[30000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.put("update/new.apk", apk);
        // The advertised size matches the served file, so the dialog's size line and the progress
        // maximum both come out as 30000.
        offer(2, apk.length);

        clickUpgrade();
        Dialog offer = dialogWith(R.id.dialog_content_tv1);
        assertTrue(text(offer.getWindow().getDecorView(), R.id.dialog_content_tv1).endsWith(":2.0"));
        assertEquals(FileSizeFormat.formatSizeShort(apk.length), text(offer.getWindow().getDecorView(), R.id.dialog_content_tv2));
        assertEquals("Fixes the Qibla", text(offer.getWindow().getDecorView(), R.id.dialog_content_tv3));

        offer.findViewById(R.id.button1).performClick();
        final Dialog download = dialogShowing(R.id.dialog_content_tv, app.getString(R.string.upgrade_downloading_apk));
        // The download finishes after the click returns, so the test polls until the install
        // activity has been started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data path names the downloaded file, and it must hold exactly the
        // served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        ProgressBar bar = (ProgressBar) download.findViewById(R.id.dialog_content_progressbar);
        assertEquals(apk.length, bar.getMax());
        // Progress equal to the maximum shows that the download reported every byte.
        assertEquals(apk.length, bar.getProgress());
        // The download dialog closes by itself once the install has been started.
        waitFor(() -> !download.isShowing());
    }

    @Test
    public void sameVersionSaysNoUpdateNeeded() throws Exception {
        // With version code 1 the check expects the "no update necessary" message and no offer
        // dialog.
        offer(1, 100);
        clickUpgrade();
        dialogShowing(R.id.message, app.getString(R.string.upgrade_no_necessary));
    }

    @Test
    public void unreachableServerSaysNetworkError() throws Exception {
        // Nothing has been put on the server here, so the check fails and the test expects the
        // network-error toast.
        clickUpgrade();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.upgrade_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOffersNetworkSettings() throws Exception {
        // With no active network the app reports "not connected" instead of asking the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickUpgrade();
        Dialog dialog = dialogShowing(R.id.message, app.getString(R.string.upgrade_net_not_connected));
        dialog.findViewById(R.id.button1).performClick();
        TestSupport.idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
