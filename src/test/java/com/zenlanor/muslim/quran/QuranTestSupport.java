package com.zenlanor.muslim.quran;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.core.AppInitializer;
import com.zenlanor.muslim.database.QuranDatabase;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.prefs.QuranPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up for the Quran tests. */
final class QuranTestSupport {

    /** Every data source handed to a MediaPlayer, in order. */
    static final List<DataSource> played = new ArrayList<DataSource>();
    /** Length of every recited verse under the media player shadow. */
    static final int VERSE_MS = 1000;

    /**
     * The app's singletons outlive a Robolectric test; this drops them, as a new process would,
     * then waits until MuslimApplication has put quran_v2.db in place.
     */
    static Application freshApp() throws Exception {
        Field db = QuranDatabase.class.getDeclaredField("database");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((SQLiteDatabase) db.get(null)).close();
        }
        Class<?>[] singletons = { QuranDatabase.class, MediaModuleManager.class, NotificationHelper.class,
                QuranPrefs.class, FontManager.class, DownloadManager.class, DownloadTaskManager.class };
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && !f.getType().isArray() && f.getType() != java.util.HashMap.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        NotificationHelper.shownIds.clear();
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.getInstance().init(app);
        final File dbFile = new File(app.getFilesDir(), "quran_v2.db");
        waitFor(dbFile::exists);
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(VERSE_MS, 0);
        });
        return app;
    }

    static QuranPrefs prefs() {
        return QuranPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Lets bindService reach a real MediaPlayService, as the system would; storage is mounted. */
    static MediaPlayService bindableService() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaPlayService service = Robolectric.setupService(MediaPlayService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayService.class), service.onBind(null));
        return service;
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

    static DataSource lastPlayed() {
        return played.get(played.size() - 1);
    }

    static DataSource local(int sura, String name) {
        return DataSource.toDataSource(new File(audioDir(sura), name).getAbsolutePath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the current verse play to its end. */
    static void finishVerse() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(VERSE_MS + 10));
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
