package com.zenlanor.muslim.shell;

import static com.zenlanor.muslim.TestSupport.later;
import static com.zenlanor.muslim.TestSupport.mountStorage;
import static com.zenlanor.muslim.TestSupport.text;
import static com.zenlanor.muslim.TestSupport.waitFor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.qibla.LocationFinder;
import com.zenlanor.muslim.util.PrefsStore;

import org.robolectric.shadows.ShadowDialog;

/** Set-up shared by the shell tests; the rest is in com.zenlanor.muslim.TestSupport. */
final class ShellTestSupport {

    /** Drops the singletons the shell uses, as a new process would, and mounts external storage as on a device. */
    static void resetStatics() throws Exception {
        mountStorage();
        TestSupport.resetStatics(PrayerTimes.class, LocationFinder.class, NotificationHelper.class, FontManager.class,
                AppPrefs.class, PrefsStore.class);
    }

    /** Waits until the latest dialog holds a view with this id, and returns that dialog. */
    static Dialog dialogWith(final int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest dialog shows this text in the view with this id. */
    static Dialog dialogShowing(final int id, final String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null
                && text.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id)));
        return ShadowDialog.getLatestDialog();
    }

    /** Stores a place picked by hand, so the home screen does not locate at start. */
    static void storePlace(String place, double lat, double lng, String zone) {
        TestSupport.storePlace(place, null, lat, lng, zone);
        PrefsStore.setManualLocation();
    }

    /** Lets time pass on the main looper while frames are drawn, as the display would. */
    static void frames(View root, int millis) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int t = 0; t < millis; t += 16) {
            root.draw(new Canvas(bitmap));
            later(16);
        }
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
}
