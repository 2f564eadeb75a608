/*
 * Drives the Quran text and audio settings screen under Robolectric and checks that each choice is
 * written to QuranPrefs, shown on the screen, and picked up by the reader. Each test starts with
 * resetStatics and a newly built settings activity, so prefs begin at their defaults. choose taps
 * a settings row, then a dialog row, and idles the main looper before it checks that the dialog
 * has closed. reader builds ReadActivity on sura 1 only after the databases are restored and a
 * bindable service is set up, then waits until the verse list has rows.
 */
package com.zenlanor.muslim.quransettings;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.quransettings.QsetSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.quran.ReadActivity;
import com.zenlanor.muslim.settings.QuranTextAudioSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** QuranTextAudioSettingActivity: each choice is stored, shown, and followed by the reader. */
@RunWith(RobolectricTestRunner.class)
public class QuranTextSettingsTest {

    private QuranTextAudioSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // resetStatics must run before the activity is built, or the activity would pick up
        // singletons and prefs left over from an earlier test.
        resetStatics();
        settings = Robolectric.buildActivity(QuranTextAudioSettingActivity.class).setup().get();
    }

    private QuranPrefs prefs() {
        // Looked up on each call rather than kept in a field, so it always reads the singleton
        // created after resetStatics.
        return QuranPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Taps a settings row, then a row of the choice dialog it opens. */
    private void choose(int settingRow, int choiceRow) {
        settings.findViewById(settingRow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choiceRow).performClick();
        // idle runs the queued main-looper work from the click, so the dialog's dismissal has
        // happened before isShowing is checked.
        idle();
        assertFalse(dialog.isShowing());
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Opens the reader on sura 1 and returns its first verse row. */
    private ReadActivity reader() throws Exception {
        // The reader needs both databases, and geography.db is restored after quran_v2.db, so
        // waiting for it covers both.
        waitForDatabases();
        bindableService();
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                new Intent().putExtra("suraId", 1)).setup().get();
        ListView list = (ListView) reader.findViewById(R.id.read_listview);
        // Verses load off the main thread; this idles for up to 5000 ms until the adapter has at
        // least one row.
        idleUntil(5000, () -> list.getAdapter().getCount() > 0);
        return reader;
    }

    private TextView arabic(ReadActivity reader) {
        ListView list = (ListView) reader.findViewById(R.id.read_listview);
        return (TextView) row(list, 0).findViewById(R.id.ayaArabicTextView);
    }

    private static boolean keepsScreenOn(ReadActivity reader) {
        // Masks the window flags with FLAG_KEEP_SCREEN_ON; a nonzero result means the flag is set.
        return (reader.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void textChoicesAreStoredAndTheReaderFollowsThem() throws Exception {
        assertEquals("Simple", text(R.id.arabic_text_style_tv));
        assertEquals("Normal", text(R.id.quran_text_size_tv));
        ReadActivity before = reader();
        String simpleText = arabic(before).getText().toString();
        float normalSize = arabic(before).getTextSize();
        // Screen-on starts enabled, so the first reader keeps the screen on before anything is
        // changed.
        assertTrue(keepsScreenOn(before));

        // The second row of each dialog is "Simple, without marks" (stored as table
        // quran_simple_clean) for style and "Large" for size.
        choose(R.id.arabic_text_style_rl, R.id.setting_choice_second_rl);
        choose(R.id.quran_text_size_rl, R.id.setting_choice_second_rl);
        // One tap on the screen-on row flips the stored flag from its default true to false.
        settings.findViewById(R.id.audio_setting_screen_on_rl).performClick();

        assertEquals("quran_simple_clean", prefs().getArabicTable());
        assertEquals("Simple, without marks", text(R.id.arabic_text_style_tv));
        assertEquals("Large", text(R.id.quran_text_size_tv));
        assertFalse(prefs().isScreenOn());

        // A second reader is built after the changes so that it reads the new prefs; the first
        // reader is not reused.
        ReadActivity after = reader();
        assertNotEquals(simpleText, arabic(after).getText().toString());
        // Large is expected at 4/3 of Normal: a 30 px normal size gives 40 px, and the 0.5 px
        // delta allows for rounding.
        assertEquals(normalSize * 4 / 3, arabic(after).getTextSize(), 0.5f);
        assertFalse(keepsScreenOn(after));
    }

    @Test
    public void aChoiceDialogClosedWithBackDoesNotComeBackForAnotherRow() {
        settings.findViewById(R.id.arabic_text_style_rl).performClick();
        // cancel behaves like Back. The size dialog opened next must show the size choices, not
        // the style dialog again, so its second row is compared with quran_font_size_choices[1].
        ShadowDialog.getLatestDialog().cancel();
        idle();

        settings.findViewById(R.id.quran_text_size_rl).performClick();
        TextView second = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.setting_choice_second_tv);
        assertEquals(settings.getResources().getStringArray(R.array.quran_font_size_choices)[1],
                second.getText().toString());
    }

    @Test
    public void playRulesAreStoredAsTheIndexesThePlayerReads() {
        choose(R.id.audio_setting_play_rule_ll, R.id.setting_choice_first_rl);
        // The first row of the play-rule dialog is stored as index 0 and shown as "Stop".
        assertEquals(0, prefs().getCycle());
        assertEquals("Stop", text(R.id.audio_setting_play_rule_tv));

        choose(R.id.audio_setting_repeate_rule_ll, R.id.setting_choice_fourth_rl);
        assertEquals("5 times", text(R.id.audio_setting_repeat_rule_tv));
        // getRepeat holds an index into quran_audio_play_repeat_rule_value, not the count itself;
        // the fourth row's index maps to the value 5.
        int[] counts = settings.getResources().getIntArray(R.array.quran_audio_play_repeat_rule_value);
        assertEquals(5, counts[prefs().getRepeat()]);

        // A new screen shows what was stored.
        settings = Robolectric.buildActivity(QuranTextAudioSettingActivity.class).setup().get();
        assertEquals("Stop", text(R.id.audio_setting_play_rule_tv));
        assertEquals("5 times", text(R.id.audio_setting_repeat_rule_tv));
    }

    @Test
    public void autoScrollOffHidesTheScreenOnRow() {
        View autoScroll = settings.findViewById(R.id.audio_setting_auto_scoll_rl);
        View screenOn = settings.findViewById(R.id.audio_setting_screen_on_rl);
        autoScroll.performClick();
        assertFalse(prefs().isAutoScroll());
        assertFalse(((CheckBox) settings.findViewById(R.id.audio_setting_auto_scoll_cb)).isChecked());
        // With auto-scroll off, the screen-on row is hidden.
        assertEquals(View.GONE, screenOn.getVisibility());

        autoScroll.performClick();
        assertTrue(prefs().isAutoScroll());
        assertEquals(View.VISIBLE, screenOn.getVisibility());
        // When auto-scroll is turned back on, the screen-on row reappears still checked, because
        // its stored flag was not changed.
        assertTrue(((CheckBox) settings.findViewById(R.id.audio_setting_screen_on_cb)).isChecked());
    }
}
