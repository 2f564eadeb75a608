package com.zenlanor.muslim.quran;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.quran.QuranTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.database.QuranDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
        mountStorage();
        bindableService();
    }

    private static View row(ReadActivity reader, int position) {
        return reader.adapter.getView(position, null, reader.listView);
    }

    @Test
    public void showsVersesInChosenTextTranslationAndSizeAndKeepsLastRead() {
        prefs().setArabicTable("quran_uthmani");
        prefs().setTranslationLanguage("en");
        prefs().setFontSize(1);
        // As a bookmark on aya 3 opens it.
        ReadActivity reader = openReader(readIntent(112).putExtra("ayaId", 3));

        assertEquals("Al-Ikhlas", ((TextView) reader.findViewById(R.id.title_tv)).getText().toString());
        // The basmala row, then the four verses.
        assertEquals(5, reader.ayaItems.size());
        assertEquals(View.VISIBLE, row(reader, 0).findViewById(R.id.basmala_iv).getVisibility());
        assertEquals(View.GONE, row(reader, 0).findViewById(R.id.normal_content_rl).getVisibility());
        // Small high dotless khah and alef wasla are written only in the Uthmani text.
        assertTrue(reader.ayaItems.get(1).getArabicText().matches(".*\u06E1.*\u0671.*"));
        View first = row(reader, 1);
        TextView arabic = (TextView) first.findViewById(R.id.ayaArabicTextView);
        TextView translation = (TextView) first.findViewById(R.id.ayaTranslationTextView);
        assertTrue(arabic.getText().toString().contains("\uFD3F\u0661\uFD3E"));
        assertEquals("1.Say, \"He is Allah, [who is] One", translation.getText().toString());
        // The large size is a third above the layout's.
        View plain = LayoutInflater.from(reader).inflate(R.layout.read_list_item, null);
        float layoutSize = ((TextView) plain.findViewById(R.id.ayaArabicTextView)).getTextSize();
        assertEquals(layoutSize * 4 / 3, arabic.getTextSize(), 0.01);

        // The opened place is the last read one.
        assertEquals(112, prefs().getLastReadSura());
        assertEquals(3, prefs().getLastScrollPosition());
        assertEquals(3, prefs().getLastReadAya());

        // Sura 1 has no basmala row; with no translation table only the Arabic shows.
        prefs().setTranslationLanguage("");
        prefs().setFontSize(0);
        reader = openReader(readIntent(1));
        assertEquals(7, reader.ayaItems.size());
        assertEquals(View.VISIBLE, row(reader, 0).findViewById(R.id.normal_content_rl).getVisibility());
        assertEquals(View.GONE, row(reader, 0).findViewById(R.id.ayaTranslationTextView).getVisibility());
        assertEquals(layoutSize, ((TextView) row(reader, 0).findViewById(R.id.ayaArabicTextView)).getTextSize(), 0.01);
    }

    @Test
    public void bookmarkAddedInReaderShowsOpensAndDeletes() {
        ReadActivity reader = openReader(readIntent(112));
        ListView verses = reader.listView;
        // A long press on aya 3 toggles its bookmark on and off; aya 2 keeps one.
        verses.getOnItemLongClickListener().onItemLongClick(verses, null, 3, 3);
        verses.getOnItemLongClickListener().onItemLongClick(verses, null, 3, 3);
        verses.getOnItemLongClickListener().onItemLongClick(verses, null, 2, 2);
        assertNotNull(((ImageView) row(reader, 2).findViewById(R.id.ayaBookmarkBadgeImageView)).getDrawable());
        assertNull(((ImageView) row(reader, 3).findViewById(R.id.ayaBookmarkBadgeImageView)).getDrawable());
        final QuranDatabase db = QuranDatabase.getInstance();
        // The database thread takes the three presses in turn; wait for the last one.
        waitFor(() -> {
            List<Bookmark> saved = db.getBookmarks();
            return saved.size() == 1 && saved.get(0).getVerse() == 2;
        });
        assertEquals(2, db.getBookmarks().get(0).getVerse());

        QuranActivity home = Robolectric.buildActivity(QuranActivity.class).setup().get();
        ListView marks = QuranHomeTest.shownList(home, 1);
        assertEquals(2, marks.getAdapter().getCount());
        View mark = TestSupport.row(marks, 1);
        assertEquals("Al-Ikhlas", text(mark, R.id.bookmark_title_tv));
        assertEquals("Verse 2", text(mark, R.id.bookmark_detail_tv));

        // Opening it shows the reader with that verse on top (below the basmala row), which
        // becomes the last read place.
        marks.performItemClick(mark, 1, 1);
        ReadActivity opened = openReader(org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
        assertEquals(112, opened.currentSura);
        assertEquals(2, opened.ayaItems.get(opened.readPosition).getAyaNumber());
        assertEquals(2, prefs().getLastScrollPosition());

        // A long press and OK deletes it.
        marks.getOnItemLongClickListener().onItemLongClick(marks, mark, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        idle();
        assertEquals(1, marks.getAdapter().getCount());
        waitFor(() -> db.getBookmarks().isEmpty());
    }
}
