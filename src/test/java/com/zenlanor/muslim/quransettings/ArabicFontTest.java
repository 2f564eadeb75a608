/*
 * Checks the font list of ArabicTextSettingActivity. It must show five fonts in a fixed order and
 * mark the stored choice. A click must save the new index in QuranPrefs and change the sample's
 * typeface. resetStatics runs first so the stored default, not an earlier pick, is what shows.
 */
package com.zenlanor.muslim.quransettings;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.quransettings.QsetSupport.*;
import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.quran.ArabicTextSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ArabicTextSettingActivity: the fonts in FontManager's order, a pick saved and the sample redrawn. */
@RunWith(RobolectricTestRunner.class)
public class ArabicFontTest {

    private static boolean checked(ListView list, int position) {
        // A row counts as chosen when its settings_select view is visible.
        return row(list, position).findViewById(R.id.settings_select).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickingAFontSavesItAndRedrawsTheSample() throws Exception {
        // Clears cached singletons so QuranPrefs and FontManager read the stored default, index 3.
        resetStatics();
        ArabicTextSettingActivity activity = Robolectric.buildActivity(ArabicTextSettingActivity.class)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.font_listview);
        TextView sample = (TextView) activity.findViewById(R.id.font_sample_tv);
        String[] names = { "default", "DroidSansArabic", "DejaVuSans", "me_quran", "suruma" };
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.settings_content)).getText());
        }
        // me_quran is the stored default.
        assertTrue(checked(list, 3));
        // The default choice is not the plain system typeface, and the sample has text to draw.
        assertNotSame(Typeface.DEFAULT, sample.getTypeface());
        assertTrue(sample.getText().length() > 0);

        // Index 0, "default", maps to Typeface.DEFAULT. The old mark on row 3 must also clear.
        list.performItemClick(null, 0, 0);
        assertEquals(0, QuranPrefs.getInstance(RuntimeEnvironment.getApplication()).getFontSelectedIndex());
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 3));
        assertSame(Typeface.DEFAULT, sample.getTypeface());

        list.performItemClick(null, 4, 4);
        assertEquals(4, QuranPrefs.getInstance(RuntimeEnvironment.getApplication()).getFontSelectedIndex());
        assertNotSame(Typeface.DEFAULT, sample.getTypeface());
        // Index 4 draws the sample with FontManager's current typeface, so the manager follows the
        // saved index.
        assertSame(FontManager.getTypeface(), sample.getTypeface());
    }
}
