/*
 * Drives MainActivity through its pull-up panel with a hint shown once, a rating banner with a
 * close count and timestamp kept in AppPrefs, and an update prompt read from a JSON file the
 * server rule serves. Each test begins from cleared singletons and a place stored by hand, so no
 * locating dialog gets in the way. Some tests start the activity twice, and the second start shows
 * how the preferences written by the first start change what appears. playChannelWithGoogleAccount
 * adds the package meta-data, system packages and account that the banner tests need.
 */
package com.zenlanor.muslim.shell;

import static com.zenlanor.muslim.TestSupport.text;
import static com.zenlanor.muslim.shell.ShellTestSupport.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;
import com.zenlanor.muslim.MainActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.util.PrefsStore;
import com.zenlanor.muslim.view.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The pull-up panel and its first-run hint, the rating banner, and the update prompt at start. */
@RunWith(RobolectricTestRunner.class)
public class HomePanelAndPromptsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // A place stored by hand keeps the home screen from locating at start, so no locating
        // dialog covers the views under test.
        ShellTestSupport.storePlace("Mecca", 21.42, 39.83, "Asia/Riyadh");
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void playChannelWithGoogleAccount() {
        // Edits the app's own package info in place, setting its CHANNEL meta-data that the app
        // reads.
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.applicationInfo.metaData.putString("CHANNEL", "1001");
        // Each of the three packages is installed with the system flag.
        for (String name : new String[] { "com.android.vending", "com.google.android.gsf", "com.google.android.gsf.login" }) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            p.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        // A Google-type account is added as well; with the channel and the packages, the banner
        // test below finds the banner visible.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
    }

    @Test
    public void panelOpensBackClosesItAndTheHintPlaysOnlyOnce() {
        MainActivity main = start();
        View root = main.getWindow().getDecorView();
        // On first run the hint layout is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.trans_anim_ll).getVisibility());
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        // Gives the hint and the first layout pass time to run before the drag.
        TestSupport.later(1500);

        View arrow = main.findViewById(R.id.move_up_arrow_ib);
        // Aims at the centre of the arrow: x is half its width, and y adds half its height to its
        // parent's top.
        float x = arrow.getWidth() / 2f, y = ((View) arrow.getParent()).getTop() + arrow.getHeight() / 2f;
        // Drags straight up to the top edge without holding, in ten moves.
        ShellTestSupport.drag(panel, x, y, x, 0, 0);
        // The panel settles through drawn frames, so frames are drawn while the looper advances.
        ShellTestSupport.frames(root, 1000);
        assertTrue(panel.isPanelExpanded());

        // Back on an expanded panel collapses it rather than finishing, and by then the hint is
        // recorded as shown.
        main.onBackPressed();
        ShellTestSupport.frames(root, 1500);
        assertFalse(panel.isPanelExpanded());
        assertFalse(main.isFinishing());
        assertTrue(AppPrefs.getInstance(app).isArrowShowed());

        // A second start reads that flag and hides both the hint and the arrow; with the panel
        // closed, back now finishes the screen.
        MainActivity again = start();
        assertEquals(View.GONE, again.findViewById(R.id.trans_anim_ll).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.move_up_arrow_ib).getVisibility());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void ratingBannerShowsOnlyOnThePlayChannelAndClosingHidesIt() {
        // Without the channel setup, the banner stays hidden even after two seconds.
        MainActivity other = start();
        TestSupport.later(2000);
        assertEquals(View.GONE, other.findViewById(R.id.ad_banner_rl).getVisibility());

        playChannelWithGoogleAccount();
        MainActivity main = start();
        TestSupport.later(2000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_banner_rl).getVisibility());
        TextView line = (TextView) ((TextSwitcher) main.findViewById(R.id.ad_banner_text_switcher)).getCurrentView();
        // The banner's current line joins the two like-us strings.
        assertEquals(app.getString(R.string.like_us_text_1) + app.getString(R.string.like_us_text_2), line.getText().toString());

        main.findViewById(R.id.ad_banner_close_iv).performClick();
        TestSupport.later(1000);
        assertEquals(View.GONE, main.findViewById(R.id.ad_banner_rl).getVisibility());
        // The stored value holds a count and a time, separated by a comma; the first close writes
        // count 1.
        assertTrue(AppPrefs.getInstance(app).getShowRateDlg().startsWith("1,"));
    }

    @Test
    public void closedBannerReturnsAfterThreeDaysOnlyOnce() {
        playChannelWithGoogleAccount();
        // Four days in milliseconds: 4 * 24 * 3600 * 1000 = 345,600,000, which is more than the
        // three-day wait.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        AppPrefs.getInstance(app).setShowRateDlg("1," + fourDaysAgo);
        MainActivity main = start();
        TestSupport.later(2000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_banner_rl).getVisibility());
        main.findViewById(R.id.ad_banner_close_iv).performClick();
        // A close after one earlier close raises the count to 2.
        assertTrue(AppPrefs.getInstance(app).getShowRateDlg().startsWith("2,"));

        // With count 2 and the same old time, the banner no longer shows, so it returns only once.
        AppPrefs.getInstance(app).setShowRateDlg("2," + fourDaysAgo);
        MainActivity later = start();
        TestSupport.later(2000);
        assertEquals(View.GONE, later.findViewById(R.id.ad_banner_rl).getVisibility());
    }

    @Test
    public void updatePromptAtStartAndDontRemindIsKeptForThisVersion() throws Exception {
        // The served description has versionCode 5 with force set to false.
        String json = "{\"versionCode\":5,\"versionName\":\"5.0\",\"size\":2048,\"description\":\"Bigger tiles\","
                + "\"force\":false,\"apk\":\"http://download.app.example/update/new.apk\"}";
        server.put("update/com.zenlanor.muslim.json", json.getBytes("UTF-8"));
        // The ignore count is set for the installed version code, so this start counts as the next
        // offer.
        PrefsStore.setUpgradeIgnore(ManifestUtil.getVersionCode(app), 3); // the row shows from the fourth offer
        start();
        Dialog prompt = dialogWith(R.id.dialog_content_tv1);
        View content = prompt.getWindow().getDecorView();
        // The first line ends with the new version name.
        assertTrue(text(content, R.id.dialog_content_tv1).endsWith(":5.0"));
        assertEquals("Bigger tiles", text(content, R.id.dialog_content_tv3));
        // Tapping the label text ticks the box, so the box can be ticked from its text as well as
        // from the box itself.
        content.findViewById(R.id.dialog_content_tv4).performClick();
        assertTrue(((CheckBox) content.findViewById(R.id.dialog_content_cb)).isChecked());
        // Dismissing with the box ticked stores the don't-remind choice for this version.
        prompt.findViewById(R.id.button2).performClick();
        TestSupport.idle();
        assertFalse(prompt.isShowing());

        // The shadow's dialog record is cleared so that any dialog from the second start would be
        // the latest one.
        ShadowDialog.reset();
        start();
        // Real time is allowed to pass before idling, so any update check started on launch has
        // time to finish; still no dialog appears.
        Thread.sleep(1500);
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
