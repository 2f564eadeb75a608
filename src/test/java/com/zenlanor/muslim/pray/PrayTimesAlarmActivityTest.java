/*
 * Tests the adhan choice list, PrayTimesAlarmActivity, opened for one prayer through the
 * prayer_times_name extra. Tapping a row stores the row's position under prayer_times_alarmid_
 * plus the prayer number. The tap also previews the sound through MediaPlayService, whose sources
 * are recorded in played. A row whose sound file is not on storage downloads it from the test
 * server instead, showing a progress ring and then a success or failure toast.
 */
package com.zenlanor.muslim.pray;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.pray.PrayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.util.StoragePaths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrayTimesAlarmActivityTest {
    /**
     * The tests place files on this server and start it themselves, so a test that starts it empty
     * exercises the failure path.
     */
    @Rule
    public final StandInServerRule server = StandInServerRule.startedByTest();
    private MediaPlayService service;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        service = bindableService();
        mountStorage();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the activity with the prayer extra, runs it through setup, and lets pending
     * main-looper work run before returning.
     */
    private PrayTimesAlarmActivity open(int prayer) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrayTimesAlarmActivity.class);
        PrayTimesAlarmActivity a = Robolectric.buildActivity(PrayTimesAlarmActivity.class,
                i.putExtra("prayer_times_name", prayer)).setup().get();
        idle();
        return a;
    }

    private static View row(PrayTimesAlarmActivity a, int position) {
        return TestSupport.row((ListView) a.findViewById(R.id.lv_alarm_pray_times), position);
    }

    private static void tap(PrayTimesAlarmActivity a, int position) {
        // Fires the list's item-click handling at the position, then runs the posted work so that
        // stored choices and playback can be checked right away.
        shadowOf((ListView) a.findViewById(R.id.lv_alarm_pray_times)).performItemClick(position);
        idle();
    }

    private static int backgroundRes(View row, int id) {
        // Returns the drawable resource the row icon's background was created from, so that a test
        // can tell the selected icon from the download icon.
        return shadowOf(((ImageView) row.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void choosingASoundSavesItAndPreviewsIt() {
        PrayTimesAlarmActivity a = open(5);
        tap(a, 2);
        assertEquals(2, prefs.getInt("prayer_times_alarmid_5", -1));
        // Bundled sounds are opened from a file descriptor, and resetStatics maps every descriptor
        // source to FD.
        assertEquals(FD, played.get(played.size() - 1));
        assertTrue(service.isPlaying());
        TextView name = (TextView) row(a, 2).findViewById(R.id.tv_adhan_name_list_item);
        assertEquals(a.getResources().getColor(R.color.text_color_green), name.getCurrentTextColor());
        assertEquals(R.drawable.prayer_time_alarm_selected, backgroundRes(row(a, 2), R.id.iv_adhan_selected_list_item));

        tap(a, 2); // the playing row again stops the preview
        assertFalse(service.isPlaying());
        // Row 1 previews the device's default notification sound.
        tap(a, 1);
        assertEquals(1, prefs.getInt("prayer_times_alarmid_5", -1));
        assertEquals(DataSource.toDataSource(a, android.media.RingtoneManager.getDefaultUri(
                android.media.RingtoneManager.TYPE_NOTIFICATION)), played.get(played.size() - 1));
    }

    @Test
    public void aTapBeforeThePlayerIsBoundSavesTheChoice() {
        // Binding to the player fails from here on, so the activity never gets the service, yet
        // the tap must still save the choice.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayService.class));
        PrayTimesAlarmActivity a = open(5);
        tap(a, 2);
        assertEquals(2, prefs.getInt("prayer_times_alarmid_5", -1));
    }

    @Test
    public void missingSoundDownloadsWithItsRingThenCanBeChosen() throws Exception {
        // Serves a 200 KiB file of zeros at the path that row 3 downloads from.
        File served = server.put("download/quran/adhan/adhan_makkah.ogg", new byte[200 * 1024]);
        server.start();
        PrayTimesAlarmActivity a = open(1);
        assertEquals(R.drawable.prayer_time_alarm_down_load, backgroundRes(row(a, 3), R.id.iv_adhan_selected_list_item));

        // Clicks without idling, so the toast and the saved preference can be checked before the
        // background download is processed.
        shadowOf((ListView) a.findViewById(R.id.lv_alarm_pray_times)).performItemClick(3);
        assertEquals(a.getString(R.string.prayer_alarm_download_start), ShadowToast.getTextOfLatestToast());
        // The default here is 1, so this passes whether the key is absent or holds 1; it shows
        // that 3 was not saved while the file was missing.
        assertEquals(1, prefs.getInt("prayer_times_alarmid_1", 1));
        File local = new File(StoragePaths.getAudioDir() + "adhan/adhan_makkah.ogg");
        // Polls for up to 200 × 50 ms, that is 10 s, for the file to appear.
        for (int i = 0; i < 200 && !local.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(local.exists());
        Thread.sleep(300);
        // Step through the queued progress reports until the row shows its ring.
        PrayTimesAlarmItem item = a.alarmItems.get(3);
        // Runs queued main-looper messages one at a time, at most 500, stopping once progress
        // passes 5. This catches the ring while it is still shown, which a full idle would skip
        // past.
        for (int i = 0; i < 500 && item.getProgress() <= 5; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(item.isDownloading());
        View ring = row(a, 3).findViewById(R.id.prayer_preview_alarm_progress);
        assertEquals(View.VISIBLE, ring.getVisibility());

        // Runs the remaining reports, including completion, after which the ring is hidden and the
        // success toast is shown.
        idle();
        assertEquals(a.getString(R.string.toast_download_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(served.length(), local.length());
        assertEquals(View.GONE, row(a, 3).findViewById(R.id.prayer_preview_alarm_progress).getVisibility());
        tap(a, 3);
        assertEquals(3, prefs.getInt("prayer_times_alarmid_1", 1));
        // Once downloaded, the sound plays from its local path rather than from a descriptor.
        assertEquals(DataSource.toDataSource(local.getPath()), played.get(played.size() - 1));
    }

    @Test
    public void aFailedDownloadCanBeTriedAgain() throws Exception {
        // The server starts with no file, so the first tap's download fails.
        server.start();
        PrayTimesAlarmActivity a = open(1);
        tap(a, 3);
        waitForToast(a.getString(R.string.toast_download_failure));

        // Adds the file after the failure; the second tap must start a new download.
        server.put("download/quran/adhan/adhan_makkah.ogg", new byte[1024]);
        tap(a, 3);
        waitForToast(a.getString(R.string.toast_download_succ));
        assertFalse(a.alarmItems.get(3).isDownloading());
    }

    private static void waitForToast(String text) {
        // Waits for the toast with a 10000 limit, then asserts it, so that a timeout reports the
        // toast that was actually shown.
        idleUntil(10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
