/*
 * Starts CardActivity as a base screen and drives the title-bar "more" popup and the share sheet.
 * clickPopupItem opens the popup, clicks an item and checks that the popup has closed; each test
 * then reads the next started activity or the latest dialog. The share test registers one activity
 * for image sends, so that activity is the only entry in the sheet, and follows the send intent
 * through to the saved image file.
 */
package com.zenlanor.muslim.shell;

import static com.zenlanor.muslim.TestSupport.text;
import static com.zenlanor.muslim.shell.ShellTestSupport.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.zenlanor.muslim.AboutActivity;
import com.zenlanor.muslim.CardActivity;
import com.zenlanor.muslim.FeedBackActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** The "more" popup of a base screen, and the app share from its title bar. */
@RunWith(RobolectricTestRunner.class)
public class PopupAndShareTest {

    private CardActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // CardActivity is started because it carries the base screen's title bar.
        activity = Robolectric.buildActivity(CardActivity.class).setup().get();
    }

    private void clickPopupItem(int id) {
        // The third right-hand title icon opens the popup.
        activity.findViewById(R.id.title_right_iv3).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void popupOpensSettingsAboutFeedbackAndQrCode() throws Exception {
        clickPopupItem(R.id.main_setting_btn);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        clickPopupItem(R.id.main_about_btn);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        clickPopupItem(R.id.main_feedback_btn);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The QR code item opens a dialog instead of a screen, and its finish view closes it.
        clickPopupItem(R.id.main_qrcode_rl);
        Dialog qr = dialogWith(R.id.finish);
        assertTrue(qr.isShowing());
        qr.findViewById(R.id.finish).performClick();
        assertFalse(qr.isShowing());
    }

    @Test
    public void menuKeyTogglesPopupAndAnyTouchClosesIt() {
        // A first menu key opens the popup and a second closes it.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // Opens the popup again so back has a popup to close.
        activity.findViewById(R.id.title_right_iv3).performClick();
        // Back only closes the popup; the screen stays.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareListsSendTargetsAndSendsTextAndImage() throws Exception {
        // One activity is registered with an ACTION_SEND filter in the default category for image
        // types, so the sheet has exactly one target.
        ComponentName target = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // It is added before its filter, which the package manager attaches to a known activity.
        pm.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(target, filter);

        // The second right-hand title icon opens the share sheet.
        activity.findViewById(R.id.title_right_iv2).performClick();
        Dialog sheet = dialogWith(R.id.share_gridview);
        GridView grid = (GridView) sheet.findViewById(R.id.share_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        // The activity has no label set, so its cell shows the class name.
        assertEquals(target.getClassName(), text(cell, R.id.share_app_tv));

        // Picking the cell closes the sheet and sends straight to that component.
        cell.findViewById(R.id.share_item_ll).performClick();
        assertFalse(sheet.isShowing());
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        assertEquals(app.getString(R.string.title_share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", sent.getType());
        // The image is written to a file named app_image.png, and a non-empty file shows it was
        // written.
        File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("app_image.png", image.getName());
        assertTrue(image.length() > 0);
        // Only one activity is started, so there is no second chooser.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
