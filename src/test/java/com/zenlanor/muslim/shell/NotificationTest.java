/*
 * Posts each notification kind through the NotificationHelper singleton and reads it back from the
 * shadowed NotificationManager by id: 2000 for prayer and alarm, 1002 for FM, and 1000 for Quran
 * audio. The content helper inflates a notification's RemoteViews into real views, and tap clicks
 * a button there and takes the service intent it sent. Each test checks texts, flags, the extra
 * each button puts in its service intent, and the activity the content intent opens.
 */
package com.zenlanor.muslim.shell;

import static com.zenlanor.muslim.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.fm.FmActivity;
import com.zenlanor.muslim.mediaplay.AudioTrack;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.pray.AdhanSettings;
import com.zenlanor.muslim.pray.PrayActivity;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.quran.ReadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;

/** The prayer, FM and Quran audio notifications post with their texts and buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Application app;
    private NotificationHelper helper;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        helper = NotificationHelper.getInstance(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Applying the RemoteViews into a FrameLayout gives views whose texts can be read and whose
     * buttons can be clicked.
     */
    private View content(int id) {
        return notifications.getNotification(id).contentView.apply(app, new FrameLayout(app));
    }

    /** Taps the button and returns the service intent it sends. */
    private Intent tap(View content, int button) {
        content.findViewById(button).performClick();
        // The shadow returns the oldest unread service start and removes it, so each tap is read
        // right after the click.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void prayerNotificationShowsNameAndTimeAndOkRemovesIt() {
        // The prayer time shown depends on the stored place, so one is stored before posting.
        TestSupport.storePlace("Mecca", null, 21.42, 39.83, "Asia/Riyadh");
        helper.showPrayerNotification(3);
        Notification n = notifications.getNotification(2000);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View content = content(2000);
        assertEquals(app.getString(PrayerTimes.prayerNameResId(app, 3)), text(content, R.id.notification_title_prayer_time));
        // Today's formatted times for the stored place, from which entry 2 is the time expected
        // for prayer index 3.
        String dhuhr = PrayerTimes.formatTimes(PrayerTimes.forDate(app, new Date()).getPrayerTimes()).get(2);
        assertEquals(dhuhr, text(content, R.id.notification_time_prayer_time));
        // The OK button sends "remove", and tapping the body opens the prayer screen with the
        // prayer-time action.
        assertEquals("remove", tap(content, R.id.notification_prayer_ok).getStringExtra("intent_notification_operation__prayer_time"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PrayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action_notification_prayer_time", open.getAction());
    }

    @Test
    public void alarmNotificationPlaysAdhanWithoutOkButton() {
        // The alarm uses the same id 2000 as the prayer notification, but it plays the Madina
        // adhan, cancels on tap and hides the OK button.
        helper.showAlarmNotification(0);
        Notification n = notifications.getNotification(2000);
        assertEquals(AdhanSettings.getMadinaAdhanUri(), n.sound);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        View content = content(2000);
        assertEquals(app.getString(R.string.notification_prayer_title_test), text(content, R.id.notification_title_prayer_time));
        assertTrue(text(content, R.id.notification_time_prayer_time).matches("\\d\\d:\\d\\d"));
        assertEquals(View.GONE, content.findViewById(R.id.notification_prayer_ok).getVisibility());
    }

    @Test
    public void fmNotificationShowsChannelAndCloseStopsIt() {
        helper.showFmNotification("Quran Radio");
        View content = content(1002);
        assertEquals("Quran Radio", text(content, R.id.notif_title_fm));
        assertEquals("remove", tap(content, R.id.notif_del_btn).getStringExtra("intent_notification_operation_fm"));
        Intent open = shadowOf(notifications.getNotification(1002).contentIntent).getSavedIntent();
        assertEquals(FmActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void quranNotificationShowsVerseAndItsButtonsDriveThePlayer() {
        // The track is verse 5 of sura 2.
        helper.showQuranNotification(new AudioTrack(5, 2, "Al-Baqarah", null, null, null));
        View content = content(1000);
        assertEquals(app.getString(R.string.quran_audio_notify_title_text, "Al-Baqarah", 2), text(content, R.id.sura_title_tv));
        assertEquals(app.getString(R.string.verse1, 5), text(content, R.id.verse_number_tv));
        // Each of the three buttons sends its own operation in the same extra.
        assertEquals("play", tap(content, R.id.notif_pause_btn).getStringExtra("intent_notification_operation"));
        assertEquals("next", tap(content, R.id.notif_next_btn).getStringExtra("intent_notification_operation"));
        assertEquals("remove", tap(content, R.id.notif_remove_btn).getStringExtra("intent_notification_operation"));
        Intent open = shadowOf(notifications.getNotification(1000).contentIntent).getSavedIntent();
        assertEquals(ReadActivity.class.getName(), open.getComponent().getClassName());
        // The opening intent carries sura 2 and scollPosition 4, one less than verse 5.
        assertEquals(2, open.getIntExtra("suraId", 0));
        assertEquals(4, open.getIntExtra("scollPosition", 0));

        // Cancelling by id removes the notification from the manager.
        helper.cancelNotification(1000);
        assertNull(notifications.getNotification(1000));
    }
}
