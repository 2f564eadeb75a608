package com.zenlanor.muslim.quransettings;

import static com.zenlanor.muslim.TestSupport.idleUntil;

import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.database.QuranDatabase;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.receiver.PackageChangeDispatcher;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Set-up shared by the Quran settings tests; the rest is in com.zenlanor.muslim.TestSupport. */
final class QsetSupport {

    /** Drops the singletons these screens use, as a new process would. */
    static void resetStatics() throws Exception {
        TestSupport.resetStatics(QuranPrefs.class, AppPrefs.class, FontManager.class, QuranDatabase.class,
                MediaModuleManager.class, NotificationHelper.class, DownloadManager.class,
                DownloadTaskManager.class, PackageChangeDispatcher.class,
                Class.forName("com.zenlanor.muslim.quran.QuranTextSettingActivity"));
        NotificationHelper.shownIds.clear();
        TestSupport.recordPlayed(60000);
    }

    /** MuslimApplication restores quran_v2.db, then geography.db, on a thread of its own. */
    static void waitForDatabases() {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        idleUntil(5000, () -> new File(files, "geography.db").exists());
    }
}
