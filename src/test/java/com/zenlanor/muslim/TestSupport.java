package com.zenlanor.muslim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.util.PrefsStore;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Set-up shared by the tests of every package. */
public final class TestSupport {

    /** Every data source handed to a MediaPlayer since recordPlayed, in order. */
    public static final List<DataSource> played = new ArrayList<DataSource>();

    /** A check that background work has done its part. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    private TestSupport() {
    }

    /**
     * The app's singletons outlive a Robolectric test; this drops those the classes hold in static
     * fields, as a new process would. Open databases are closed first; collections and arrays made
     * when the class loads stay, and PrefsStore gets the application it takes when it loads.
     */
    public static void resetStatics(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> type = f.getType();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !type.isPrimitive() && !type.isArray()
                        && !Map.class.isAssignableFrom(type) && !Collection.class.isAssignableFrom(type)) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof SQLiteDatabase) {
                        ((SQLiteDatabase) f.get(null)).close();
                    }
                    f.set(null, c == PrefsStore.class ? RuntimeEnvironment.getApplication() : null);
                }
            }
        }
    }

    /** External storage mounted, as on a device. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Clears played and records there what each new MediaPlayer is given; every sound lasts the given time. */
    public static void recordPlayed(int millis) {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(millis, 0);
        });
    }

    public static DataSource lastPlayed() {
        return played.get(played.size() - 1);
    }

    /** Lets bindService reach a real MediaPlayService, as the system would. */
    public static MediaPlayService bindableService() {
        MediaPlayService service = Robolectric.setupService(MediaPlayService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayService.class), service.onBind(null));
        return service;
    }

    /** Stores a place the way PrayerTimes.setLocation does, without its side effects (no country: none stored). */
    public static void storePlace(String place, String country, double lat, double lng, String zone) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("location_latitude", (float) lat).putFloat("location_longitude", (float) lng)
                .putString("location_placename", place).putString("location_countryname", country)
                .putString("location_timezone_id", zone).commit();
    }

    /** Puts the device's time zone back after each test that changes it. */
    public static TestRule restoresTimeZone() {
        return new ExternalResource() {
            private TimeZone saved;

            @Override
            protected void before() {
                saved = TimeZone.getDefault();
            }

            @Override
            protected void after() {
                TimeZone.setDefault(saved);
            }
        };
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper. */
    public static void later(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds (background threads post their answers) or the
     * time is up, and says whether it holds.
     */
    public static boolean idleUntil(int millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                idle();
                if (condition.holds()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** idleUntil, failing when the condition does not hold within the time. */
    public static void waitFor(int millis, Condition condition) {
        if (!idleUntil(millis, condition)) {
            fail("timed out");
        }
    }

    public static void waitFor(Condition condition) {
        waitFor(15000, condition);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row view the list shows for a position. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
