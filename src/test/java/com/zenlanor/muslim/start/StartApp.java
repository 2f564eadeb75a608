package com.zenlanor.muslim.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenlanor.muslim.mediaplay.MediaPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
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
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/content"));
        StandInServer.useAsProxy(server.start(0));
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
