package com.zenlanor.muslim.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.qibla.LocationFinder;
import com.zenlanor.muslim.util.PrefsStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Shared set-up for the shell tests. */
final class ShellTestSupport {

    /**
     * The app's singletons outlive a Robolectric test; this drops them, as a new process would, and
     * mounts external storage as on a device.
     */
    static void resetStatics() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<?> c : new Class<?>[] { PrayerTimes.class, LocationFinder.class, NotificationHelper.class, FontManager.class,
                AppPrefs.class, PrefsStore.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && !java.util.Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    f.set(null, c == PrefsStore.class ? RuntimeEnvironment.getApplication() : null);
                }
            }
        }
    }

    /** Starts the stand-in server on the folder and routes the app's http:// requests to it. */
    static StandInServer serve(File folder) throws Exception {
        StandInServer server = new StandInServer(folder);
        StandInServer.useAsProxy(server.start(0));
        return server;
    }

    static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads post their answers). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the latest dialog holds a view with this id, and returns that dialog. */
    static Dialog dialogWith(final int id) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest dialog shows this text in the view with this id. */
    static Dialog dialogShowing(final int id, final String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null
                && text.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id)));
        return ShadowDialog.getLatestDialog();
    }

    /** Stores a place picked by hand, so the home screen does not locate at start. */
    static void storePlace(String place, double lat, double lng, String zone) {
        Context c = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(c).edit().putFloat("location_latitude", (float) lat)
                .putFloat("location_longitude", (float) lng).putString("location_placename", place)
                .putString("location_timezone_id", zone).commit();
        PrefsStore.setManualLocation();
    }

    /** Lets time pass on the main looper while frames are drawn, as the display would. */
    static void frames(View root, int millis) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int t = 0; t < millis; t += 16) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static void later(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger pressed at from, moved to to and lifted, on the given view. */
    static void drag(View view, float fromX, float fromY, float toX, float toY, int holdMillis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        later(holdMillis);
        for (int i = 1; i <= 10; i++) {
            t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10,
                    fromY + (toY - fromY) * i / 10, 0));
            later(40);
        }
        later(500);
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
        later(500);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
