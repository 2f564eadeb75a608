/*
 * Tests the Quran home screen's two pager tabs: page 0 lists the suras and page 1 lists the
 * last-read place followed by the saved bookmarks. Each test starts from freshApp and builds
 * QuranActivity. It then uses shownList to switch page and wait for that tab's list to load. Row
 * texts are checked, and so is the Intent a tap sends to ReadActivity. The bookmark test writes
 * the database and preferences before building the activity, because the tab reads them when it
 * loads.
 */
package com.zenlanor.muslim.quran;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.quran.QuranTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.database.QuranDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuranHomeTest {
    /**
     * Kept so tests can read the activities started on the application through shadowOf(app).
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets the Quran singletons and waits for the database before each test, so bookmarks or
        // preferences from one test do not reach the next.
        app = freshApp();
    }

    /**
     * Package-private so ReadingTest can reuse it. The fragment is taken from the pager adapter
     * after the page is selected, and the lists fill in the background. The wait needs more than
     * one row, so it holds only once at least two rows are loaded.
     */
    static ListView shownList(QuranActivity home, int page) {
        home.pager.setCurrentItem(page);
        final Object fragment = home.pagerAdapter.getItem(page);
        waitFor(() -> list(fragment) != null && list(fragment).getAdapter() != null
                && list(fragment).getAdapter().getCount() > 1);
        return list(fragment);
    }

    private static ListView list(Object fragment) {
        // Any fragment that is not a SuraFragment is cast to BookmarkFragment, so another fragment
        // type would throw ClassCastException.
        return fragment instanceof SuraFragment ? ((SuraFragment) fragment).listView
                : ((BookmarkFragment) fragment).listView;
    }

    @Test
    public void suraTabListsEverySuraWithNumberNamesMeaningAndVerses() {
        QuranActivity home = Robolectric.buildActivity(QuranActivity.class).setup().get();
        ListView suras = shownList(home, 0);

        // One row for each of the 114 suras.
        assertEquals(114, suras.getAdapter().getCount());
        View first = row(suras, 0);
        assertEquals("1.", text(first, R.id.suraNumberTextView));
        assertEquals("Al-Fatihah", text(first, R.id.suraNameTranslationTextView));
        // The detail text is the meaning followed by the verse count in parentheses: 7 for
        // Al-Fatihah and 6 for An-Nas.
        assertEquals("The Opener (7)", text(first, R.id.suraDetailTextView));
        // Shaping is off for the Arabic name, so it shows as stored.
        assertEquals("الفاتحة", text(first, R.id.suraNameArabicTextView));
        // Position 113 is the last of the 114 rows.
        View last = row(suras, 113);
        assertEquals("114.", text(last, R.id.suraNumberTextView));
        assertEquals("An-Nas", text(last, R.id.suraNameTranslationTextView));
        assertEquals("Mankind (6)", text(last, R.id.suraDetailTextView));

        // A tap opens that sura in the reader.
        suras.performItemClick(last, 113, 114);
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing suraId extra fails this check.
        assertEquals(114, read.getIntExtra("suraId", 0));
        assertEquals("An-Nas", read.getStringExtra("suraName"));
    }

    @Test
    public void bookmarkTabListsLastReadThenBookmarksAndOpensThem() {
        QuranDatabase db = QuranDatabase.getInstance();
        db.insertBookmark(2, 255);
        db.insertBookmark(112, 1);
        // The inserts land on the database thread, so the test waits until both are readable
        // before the tab loads them.
        waitFor(() -> db.getBookmarks().size() == 2);
        // Last read place: sura 1, aya 5, scroll position 4.
        prefs().setLastReadSura(1);
        prefs().setLastReadAya(5);
        prefs().setLastScrollPosition(4);

        QuranActivity home = Robolectric.buildActivity(QuranActivity.class).setup().get();
        ListView marks = shownList(home, 1);

        // One last-read row plus the two bookmarks.
        assertEquals(3, marks.getAdapter().getCount());
        assertEquals("Last read", text(row(marks, 0), R.id.bookmark_title_tv));
        assertEquals("Al-Fatihah - Verse 5", text(row(marks, 0), R.id.bookmark_detail_tv));
        // The bookmarks come after the last-read row, sura 2 before sura 112.
        assertEquals("Al-Baqarah", text(row(marks, 1), R.id.bookmark_title_tv));
        assertEquals("Verse 255", text(row(marks, 1), R.id.bookmark_detail_tv));
        assertEquals("Al-Ikhlas", text(row(marks, 2), R.id.bookmark_title_tv));

        // The last-read row passes the stored preferences: suraId 1, ayaId 5 and scollPosition 4.
        marks.performItemClick(null, 0, 0);
        Intent lastRead = shadowOf(app).getNextStartedActivity();
        assertEquals(1, lastRead.getIntExtra("suraId", 0));
        assertEquals(5, lastRead.getIntExtra("ayaId", 0));
        assertEquals(4, lastRead.getIntExtra("scollPosition", 0));
        assertEquals("Al-Fatihah", lastRead.getStringExtra("suraName"));
        marks.performItemClick(null, 1, 1);
        Intent bookmark = shadowOf(app).getNextStartedActivity();
        assertEquals(2, bookmark.getIntExtra("suraId", 0));
        assertEquals(255, bookmark.getIntExtra("ayaId", 0));
        // A bookmark's scroll position is its verse minus one, so verse 255 gives 254.
        assertEquals(254, bookmark.getIntExtra("scollPosition", 0));
    }
}
