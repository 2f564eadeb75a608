/*
 * Robolectric tests of the greeting-card gallery and editor, run with native graphics so that the
 * saved card is a real bitmap whose pixels can be read. The gallery test checks that the grid
 * position reaches the editor as card_item_id. The editor tests set text, size and colour through
 * pick(). They then share through sendToTheGallery(), which registers a single image share target
 * and taps it, and they check the saved JPEG and the EXTRA_STREAM of the sent intent.
 */
package com.zenlanor.muslim.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import com.zenlanor.muslim.CardActivity;
import com.zenlanor.muslim.CardEditActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTest {

    @Test
    public void galleryShowsTheFourCardsAndATapOpensTheEditorOnIt() {
        CardActivity gallery = Robolectric.buildActivity(CardActivity.class).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.card_gridview);
        assertEquals(4, grid.getAdapter().getCount());

        // Position and id are both 2, and the editor must receive that position as card_item_id.
        grid.performItemClick(null, 2, 2);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CardEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("card_item_id", -1));
    }

    /**
     * Sums the per-channel differences and ignores alpha. For example, pure red against black
     * gives 255 + 0 + 0 = 255. The caller treats sums under 60 as the same colour, which allows
     * for JPEG loss.
     */
    private static int distance(int p, int q) {
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                + Math.abs(Color.blue(p) - Color.blue(q));
    }

    /**
     * Opens a settings dialog from its button and clicks one list row by position. It then idles
     * the looper so the selection is applied before the caller asserts.
     */
    private void pick(CardEditActivity editor, int button, int list, int position) {
        editor.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AbsListView choices = (AbsListView) dialog.findViewById(list);
        choices.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGreetingInTheChosenSizeAndColourIsDrawnOnTheSavedCardThatIsShared() throws Exception {
        TestSupport.mountStorage();
        CardEditActivity editor = Robolectric.buildActivity(CardEditActivity.class,
                new Intent().putExtra("card_item_id", 2)).setup().get();
        EditText greeting = (EditText) editor.findViewById(R.id.card_greeting_msg_et);
        greeting.setText("Eid Mubarak");
        // Row 8 of the size list is expected to give a 40 sp font. getTextSize returns pixels, so
        // 40 is scaled by scaledDensity; a scaledDensity of 2.0 expects 80.0 px.
        pick(editor, R.id.card_edit_font_size, R.id.lv_settings_pray, 8);
        assertEquals(40 * editor.getResources().getDisplayMetrics().scaledDensity, greeting.getTextSize(), 0.01);
        // Row 4 of the colour dialog must select the card_text_4 colour, and that colour is then
        // looked for in the saved image.
        pick(editor, R.id.card_edit_text_color, R.id.card_edit_color_dlg, 4);
        int purple = editor.getResources().getColor(R.color.card_text_4);
        assertEquals(purple, greeting.getCurrentTextColor());

        Intent sent = sendToTheGallery(editor);
        File[] saved = new File(StorageUtils.getPhotoDir()).listFiles();
        // Exactly one file must appear, named card followed by digits and .jpg.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("card\\d+\\.jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        Bitmap card = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Counts the pixels within distance 60 of the chosen colour. More than 200 of them shows
        // that the greeting was drawn in that colour.
        int inked = 0;
        for (int y = 0; y < card.getHeight(); y++) {
            for (int x = 0; x < card.getWidth(); x++) {
                if (distance(card.getPixel(x, y), purple) < 60) {
                    inked++;
                }
            }
        }
        assertTrue("text pixels: " + inked, inked > 200);
        // The pixel at (2, 2) must stay within 24 of a fixed light colour, so the card image lies
        // under the text rather than a blank canvas.
        assertTrue(distance(card.getPixel(2, 2), Color.rgb(0xFF, 0xF3, 0xE0)) < 24);
        assertEquals(Uri.fromFile(saved[0]), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aCardWithNoGreetingSharesTheBundledCard() {
        CardEditActivity editor = Robolectric.buildActivity(CardEditActivity.class,
                new Intent().putExtra("card_item_id", 1)).setup().get();
        Intent sent = sendToTheGallery(editor);
        // With no greeting entered, the shared stream must be the non-empty card_edit_1.jpg in the
        // app's files directory.
        File card = editor.getFileStreamPath("card_edit_1.jpg");
        assertTrue(card.length() > 0);
        assertEquals(Uri.fromFile(card), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Taps Send, then in the share sheet the one app on the device that takes shared images. */
    private static Intent sendToTheGallery(CardEditActivity editor) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.gallery";
        target.activityInfo.name = "com.example.gallery.Share";
        // The target is registered for a SEND intent with the DEFAULT category and image/png type.
        // The share dialog lists it only if its query matches these.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/png"), target);
        editor.findViewById(R.id.card_edit_send).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        GridView targets = (GridView) share.findViewById(R.id.share_gridview);
        // Idling lets the grid lay out its children after the dialog shows, so getChildAt(0) has a
        // view to click.
        shadowOf(Looper.getMainLooper()).idle();
        targets.getChildAt(0).findViewById(R.id.share_item_ll).performClick();
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.gallery", sent.getComponent().getPackageName());
        return sent;
    }
}
