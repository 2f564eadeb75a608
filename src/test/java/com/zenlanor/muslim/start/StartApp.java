package com.zenlanor.muslim.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.mediaplay.MediaPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import standin.server.StandInServer;

/**
 * The start command (see README), not a test: Robolectric plays the device. It serves
 * stubs/content through the stand-in server as the app's hosts, starts the manifest's launcher
 * (or the activity named by -Dactivity=.pray.PrayActivity), follows the screens the app opens, and
 * saves the screen it reaches as target/start-&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", application = StartApp.Device.class)
public class StartApp {

    /** MuslimApplication on a device whose storage is mounted with free space, as it starts. */
    public static class Device extends MuslimApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // 16 GB of 4 KB blocks, half of them free
            ShadowStatFs.registerStats("/", 4194304, 2097152, 2097152);
            super.onCreate();
        }
    }

    /** The device's player: a stream plays when its host answers it, a file when it is there; each sound lasts two seconds. */
    private static ShadowMediaPlayer.MediaInfo play(org.robolectric.shadows.util.DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        boolean there = !uri.startsWith("/") || new File(uri).exists();
        if (uri.startsWith("http")) {
            try {
                there = ((HttpURLConnection) new URL(uri).openConnection()).getResponseCode() == 200;
            } catch (Exception e) {
                there = false;
            }
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
        if (!there) {
            info.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        return info;
    }

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/content"));
        StandInServer.useAsProxy(server.start(0));
        ShadowMediaPlayer.setMediaInfoProvider(StartApp::play);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // As the system would, a bind to the app's media service reaches a running instance of it.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayService.class),
                    Robolectric.setupService(MediaPlayService.class).onBind(null));
            String name = System.getProperty("activity", "");
            Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            Activity activity = launch(intent);
            long quietSince = System.currentTimeMillis(), end = quietSince + 60000;
            while (System.currentTimeMillis() < end && (activity.isFinishing() || System.currentTimeMillis() - quietSince < 3000)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    activity = launch(next);
                    quietSince = System.currentTimeMillis();
                }
            }
            View root = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File out = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            FileOutputStream stream = new FileOutputStream(out);
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            System.out.println("Reached " + activity.getClass().getName() + ", screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
