/*
 * Robolectric tests of the about screen. Each test builds a fresh AboutActivity, clicks its rows
 * through click(), and checks the intent or dialog that each row produces. The intent tests read
 * the started activity that click() returns. The dialog tests ignore that return value and read
 * ShadowDialog.getLatestDialog() right after each click.
 */
package com.zenlanor.muslim.extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zenlanor.muslim.AboutActivity;
import com.zenlanor.muslim.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private AboutActivity about;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be found by id.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * Returns the next activity start that Robolectric recorded, or null when the click started
     * none.
     */
    private Intent click(int row) {
        about.findViewById(row).performClick();
        // Idling the main looper runs anything the click handler posted, so a start made from
        // posted work is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void showsTheAppNameAndVersion() {
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
    }

    @Test
    public void facebookAndLocalizationRowsStartTheirIntents() {
        // The Facebook app is there and takes its page link.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
        // The resolve info and the installed package let the shadow PackageManager report the app
        // as present and resolve the page intent to it. Only the data URI of the started intent is
        // compared.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.facebook.katana";
        app.activityInfo.name = "com.facebook.katana.Page";
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.facebook.katana";
        shadowOf(about.getPackageManager()).installPackage(installed);
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(page, app);
        assertEquals(page.getData(), click(R.id.about_facebook).getData());

        // The row wraps a send intent in a chooser. The inner intent is read back from
        // EXTRA_INTENT and must carry exactly one recipient plus the subject string.
        Intent chooser = click(R.id.about_localization);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { about.getString(R.string.feedback_gmail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(about.getString(R.string.localization_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void updateRowChecksAndShareRowOpensTheShareSheet() {
        click(R.id.about_update);
        // The latest dialog is read straight after each click, because a later dialog would
        // replace it.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.upgrade_checking),
                ((TextView) checking.findViewById(R.id.dialog_content_tv)).getText().toString());

        click(R.id.about_share);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview));
    }
}
