package com.zenlanor.muslim.quran;

import static com.zenlanor.muslim.TestSupport.recordPlayed;
import static com.zenlanor.muslim.TestSupport.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.core.AppInitializer;
import com.zenlanor.muslim.database.QuranDatabase;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.prefs.QuranPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Set-up shared by the Quran tests; the rest is in com.zenlanor.muslim.TestSupport. */
final class QuranTestSupport {

    /** Length of every recited verse under the media player shadow. */
    static final int VERSE_MS = 1000;

    /**
     * Drops the singletons the Quran screens use, as a new process would, then waits until
     * MuslimApplication has put quran_v2.db in place.
     */
    static Application freshApp() throws Exception {
        TestSupport.resetStatics(QuranDatabase.class, MediaModuleManager.class, NotificationHelper.class,
                QuranPrefs.class, FontManager.class, DownloadManager.class, DownloadTaskManager.class);
        NotificationHelper.shownIds.clear();
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.getInstance().init(app);
        final File dbFile = new File(app.getFilesDir(), "quran_v2.db");
        waitFor(dbFile::exists);
        recordPlayed(VERSE_MS);
        return app;
    }

    static QuranPrefs prefs() {
        return QuranPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The reader on a sura, once its verses are shown. */
    static ReadActivity openReader(Intent intent) {
        final ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        waitFor(() -> !reader.ayaItems.isEmpty());
        return reader;
    }

    static Intent readIntent(int sura) {
        return new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("suraId", sura);
    }

    /** The device folder of a sura's verses for the first reciter. */
    static File audioDir(int sura) {
        return new File(Environment.getExternalStorageDirectory(), "iMuslim/audio/Alafasy_v2/" + sura);
    }

    static String remote(String name) {
        return "http://download.media-host.example/download/quran/Alafasy_v2/" + name;
    }

    static DataSource local(int sura, String name) {
        return DataSource.toDataSource(new File(audioDir(sura), name).getAbsolutePath());
    }

    /** Lets the current verse play to its end. */
    static void finishVerse() {
        TestSupport.later(VERSE_MS + 10);
    }
}
