/*
 * Tests FmActivity's station list. Titles come from quran_fm_contents and stream URLs from
 * quran_fm_url at the same index. A tap plays that station through MediaPlayService with play type
 * "fm", shows notification 1002 and colors the row as playing. A second tap, or the notification's
 * close button, stops it and removes both. Starting a station while a sura recitation plays sets
 * the reader's button back to the play icon.
 */
package com.zenlanor.muslim.quransettings;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.quransettings.QsetSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.fm.FmActivity;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.quran.ReadActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

/** FmActivity: the stations, playing one through the media service, stopping it, and a recitation. */
@RunWith(RobolectricTestRunner.class)
public class FmTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private Application app;
    private MediaPlayService service;
    private String[] urls;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons before binding the service, so each test starts without a station
        // or recitation left over.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        service = bindableService();
        urls = app.getResources().getStringArray(R.array.quran_fm_url);
    }

    private void open() {
        FmActivity activity = Robolectric.buildActivity(FmActivity.class).setup().get();
        // Runs pending main-looper work so the list is ready before it is read.
        idle();
        list = (ListView) activity.findViewById(R.id.fm_listview);
    }

    private void tap(int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    private Notification fmNotification() {
        // 1002 is the station notification's id. It returns null once playback stops.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1002);
    }

    private boolean playingStyle(int position) {
        TextView text = (TextView) row(list, position).findViewById(R.id.fm_content_tv);
        // A playing row's text uses the pressed color. Every other row does not.
        return text.getCurrentTextColor() == app.getResources().getColor(R.color.fm_item_text_color_pressed);
    }

    private boolean playingFm() {
        // Needs both checks, so a playing recitation does not count as a station.
        return service.isPlaying() && "fm".equals(service.getPlayType());
    }

    @Test
    public void aTapPlaysTheStationAndASecondTapStopsIt() {
        open();
        String[] titles = app.getResources().getStringArray(R.array.quran_fm_contents);
        assertEquals(titles.length, list.getAdapter().getCount());
        assertEquals(titles[1], ((TextView) row(list, 1).findViewById(R.id.fm_content_tv)).getText());

        tap(1);
        assertTrue(playingFm());
        // The tapped position picks both the title and the URL, so row 1 streams urls[1].
        assertEquals(DataSource.toDataSource(urls[1]), played.get(played.size() - 1));
        assertNotNull(fmNotification());
        assertTrue(playingStyle(1));
        assertFalse(playingStyle(0));

        tap(1);
        assertFalse(service.isPlaying());
        assertNull(fmNotification());
        assertFalse(playingStyle(1));
    }

    @Test
    public void theNotificationCloseButtonStopsIt() {
        open();
        tap(0);
        assertTrue(playingFm());
        // Clears earlier service starts so getNextStartedService returns only the close button's
        // intent.
        shadowOf(app).clearStartedServices();
        // Inflates the notification's remote views into real views so the close button can be
        // clicked.
        View view = fmNotification().contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.notif_del_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is bound, not started by the framework, so the captured intent is delivered
        // by hand.
        service.onStartCommand(intent, 0, 1);
        idle();
        assertFalse(service.isPlaying());
        assertNull(fmNotification());
        assertFalse(playingStyle(0));
    }

    @Test
    public void startingFmPausesARecitation() throws Exception {
        // The reader needs the Quran database, and its verses load in the background, so the test
        // waits up to 5000 ms for rows.
        waitForDatabases();
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                new Intent().putExtra("suraId", 1)).setup().get();
        ListView verses = (ListView) reader.findViewById(R.id.read_listview);
        idleUntil(5000, () -> verses.getAdapter().getCount() > 0);
        reader.findViewById(R.id.read_play_iv).performClick();
        idle();
        assertTrue(service.isPlaying());
        assertEquals("quran", service.getPlayType());

        open();
        tap(2);
        assertTrue(playingFm());
        assertEquals(DataSource.toDataSource(urls[2]), played.get(played.size() - 1));
        ImageView play = (ImageView) reader.findViewById(R.id.read_play_iv);
        // The reader's button shows the play icon again, so it saw the recitation paused when the
        // station started.
        assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
