package com.zenlanor.muslim.quransettings;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.database.QuranDatabase;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.receiver.PackageChangeDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import standin.server.StandInServer;

/** Set-up shared by the Quran settings tests. */
final class QsetSupport {

    /** Every data source handed to a MediaPlayer, in order. */
    static final java.util.List<DataSource> played = new java.util.ArrayList<DataSource>();

    /** The app's singletons outlive a Robolectric test; this drops them, as a new process would. */
    static void resetStatics() throws Exception {
        Field db = QuranDatabase.class.getDeclaredField("database");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((SQLiteDatabase) db.get(null)).close();
        }
        Class<?>[] classes = { QuranPrefs.class, AppPrefs.class, FontManager.class, QuranDatabase.class,
                MediaModuleManager.class, NotificationHelper.class, DownloadManager.class,
                DownloadTaskManager.class, PackageChangeDispatcher.class,
                Class.forName("com.zenlanor.muslim.quran.QuranTextSettingActivity") };
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && !f.getType().isArray() && f.getType() != java.util.HashMap.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        NotificationHelper.shownIds.clear();
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    /** Lets bindService reach a real MediaPlayService, as the system would. */
    static MediaPlayService bindableService() {
        MediaPlayService service = Robolectric.setupService(MediaPlayService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayService.class),
                service.onBind(null));
        return service;
    }

    /** Starts the stand-in server on a folder and points the app's http requests at it. */
    static StandInServer server(File folder) throws Exception {
        StandInServer server = new StandInServer(folder);
        StandInServer.useAsProxy(server.start(0));
        return server;
    }

    static void write(File folder, String path, byte[] data) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** MuslimApplication restores quran_v2.db, then geography.db, on a thread of its own. */
    static void waitForDatabases() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        waitFor(() -> new File(files, "geography.db").exists());
    }

    /** The row view the list shows for a position, laid out as on a screen. */
    static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }
}
