/*
 * Tests the translation list of QuranTextSettingActivity: each language's flag and state icon,
 * taps that select or download, and how a downloaded file reaches quran_v2.db and the reader.
 * setUp resets singletons and waits for the restored databases, because downloads write a table
 * into quran_v2.db. The server rule serves download/translation/fr.txt only when a test puts it,
 * so without it the download fails. A download file is a '#' comment line followed by
 * "sura|aya|text" lines, as frenchFile builds.
 */
package com.zenlanor.muslim.quransettings;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.quransettings.QsetSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.quran.QuranTextSettingActivity;
import com.zenlanor.muslim.quran.ReadActivity;
import com.zenlanor.muslim.settings.QuranTextAudioSettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** QuranTextSettingActivity: the list, a download stored as the reader's translation, failures. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    /**
     * French's position in the ten-row list.
     */
    private static final int FRENCH = 4;

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private ListView list;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        waitForDatabases();
    }

    private QuranPrefs prefs() {
        return QuranPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    private QuranTextSettingActivity open() {
        QuranTextSettingActivity activity = Robolectric.buildActivity(QuranTextSettingActivity.class)
                .setup().get();
        list = (ListView) activity.findViewById(R.id.translation_listview);
        return activity;
    }

    private int icon(int position, int id) {
        ImageView view = (ImageView) row(list, position).findViewById(id);
        // A row with no drawable gives 0; otherwise the drawable's resource id.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String frenchFile() {
        // One comment line, then "1|n|Verset n" for n = 1 to 7, which matches the seven verses of
        // sura 1.
        StringBuilder lines = new StringBuilder("# sample\n");
        for (int aya = 1; aya <= 7; aya++) {
            lines.append("1|").append(aya).append("|Verset ").append(aya).append('\n');
        }
        return lines.toString();
    }

    private boolean tableExists(String name) {
        // Opens the database file directly and read-only to inspect its schema, apart from the
        // app's own connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "quran_v2.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // sqlite_master lists the database's tables; the name is passed as a bound parameter.
        Cursor c = db.rawQuery("select name from sqlite_master where name = ?", new String[] { name });
        boolean exists = c.getCount() > 0;
        c.close();
        db.close();
        return exists;
    }

    @Test
    public void listShowsFlagsAndStates() {
        // markFlag records a language as downloaded: English and French are downloaded, and French
        // is current.
        prefs().markFlag("en");
        prefs().markFlag("fr");
        prefs().setTranslationLanguage("fr");
        open();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("English", ((TextView) row(list, 0).findViewById(R.id.translation_language_tv)).getText());
        assertEquals(R.drawable.flag_gb, icon(0, R.id.translation_flag_iv));
        assertEquals(R.drawable.flag_fr, icon(FRENCH, R.id.translation_flag_iv));
        // Current, downloaded, not downloaded.
        assertEquals(R.drawable.ic_selected, icon(FRENCH, R.id.translation_operate_iv));
        // Downloaded but not current shows no icon; row 1 is not marked, so it shows the download
        // icon.
        assertEquals(0, icon(0, R.id.translation_operate_iv));
        assertEquals(R.drawable.ic_download, icon(1, R.id.translation_operate_iv));

        // A tap on a downloaded one makes it current without a download.
        list.performItemClick(null, 0, 0);
        assertEquals("en", prefs().getTranslationLanguage());
        assertEquals(R.drawable.ic_selected, icon(0, R.id.translation_operate_iv));
    }

    @Test
    public void downloadStoresTheTableAndTheReaderShowsIt() throws Exception {
        server.put("download/translation/fr.txt", frenchFile().getBytes("UTF-8"));
        // The settings screen is built first so that it is alive to be told about the new
        // translation.
        QuranTextAudioSettingActivity settings = Robolectric.buildActivity(
                QuranTextAudioSettingActivity.class).setup().get();
        open();

        list.performItemClick(null, FRENCH, FRENCH);
        boolean ring = false;
        // Runs up to 50 main-looper tasks one at a time and checks after each whether the French
        // row's progress bar is visible.
        for (int i = 0; i < 50 && !ring; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ring = row(list, FRENCH).findViewById(R.id.translation_download_bar).getVisibility() == View.VISIBLE;
        }
        assertTrue(ring);

        idleUntil(5000, () -> "fr".equals(prefs().getTranslationLanguage()));
        assertEquals("fr", prefs().getTranslationLanguage());
        assertTrue(prefs().isFlag("fr"));
        assertEquals("Translation installed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_selected, icon(FRENCH, R.id.translation_operate_iv));
        // The bar ends INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, FRENCH).findViewById(R.id.translation_download_bar).getVisibility());
        // The settings screen was told and shows the new flag.
        ImageView flag = (ImageView) settings.findViewById(R.id.quran_language_country_iv);
        assertEquals(R.drawable.flag_fr, shadowOf(flag.getDrawable()).getCreatedFromResId());

        bindableService();
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                new Intent().putExtra("suraId", 1)).setup().get();
        ListView verses = (ListView) reader.findViewById(R.id.read_listview);
        idleUntil(5000, () -> verses.getAdapter().getCount() > 0);
        assertEquals(7, verses.getAdapter().getCount());
        // Row index 2 is verse 3, shown as the verse number, a dot, then the translated text.
        assertEquals("3.Verset 3",
                ((TextView) row(verses, 2).findViewById(R.id.ayaTranslationTextView)).getText().toString());
    }

    @Test
    public void aMissingFileIsAFailure() throws Exception {
        open();
        list.performItemClick(null, FRENCH, FRENCH);
        idleUntil(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().isFlag("fr"));
        // After a failure, the current translation stays at its empty default.
        assertEquals("", prefs().getTranslationLanguage());
        assertEquals(R.drawable.ic_download, icon(FRENCH, R.id.translation_operate_iv));
        assertEquals(View.INVISIBLE, row(list, FRENCH).findViewById(R.id.translation_download_bar).getVisibility());
    }

    @Test
    public void aFileWithoutVersesLeavesTheDatabaseAsItWas() throws Exception {
        // The body has no "sura|aya|text" line, so the import finds no verses.
        server.put("download/translation/fr.txt", "<html>moved</html>\n".getBytes("UTF-8"));
        open();
        list.performItemClick(null, FRENCH, FRENCH);
        idleUntil(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().isFlag("fr"));
        // No French table is created, and the existing English table is left in place.
        assertFalse(tableExists("fr"));
        assertTrue(tableExists("en"));
    }
}
