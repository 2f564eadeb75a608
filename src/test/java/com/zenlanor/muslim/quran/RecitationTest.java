/*
 * Tests Quran recitation of sura 112 through ReadActivity's media manager and the bound
 * MediaPlayService. setUp gives each test a fresh app, mounted storage, a bindable service and the
 * five verse files 112000 to 112004 on the server rule. A test either puts the files on the device
 * with versesOnDevice or lets playback stream from the server and download. The sources played are
 * read from the shared played list and lastPlayed, and finishVerse moves time past one verse so
 * completion fires. The latch can block the serial background executor, so a test can watch
 * streaming before any download finishes.
 */
package com.zenlanor.muslim.quran;

import static com.zenlanor.muslim.TestSupport.*;
import static com.zenlanor.muslim.quran.QuranTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.mediaplay.AudioTrack;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.mediaplay.PlayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RecitationTest {
    /**
     * Serves the audio files under the download/quran path that playback and downloads request.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private Application app;
    private MediaPlayService service;
    private ReadActivity reader;
    /** Holds the app's background tasks (downloads) back until released. */
    private final CountDownLatch held = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        app = freshApp();
        mountStorage();
        service = bindableService();
        // Sura 112 has a basmala row plus four verses, so indexes 0 to 4 give 112000.mp3 to
        // 112004.mp3. Each body ends in its own aya byte, so the five files differ.
        for (int aya = 0; aya <= 4; aya++) {
            server.put("download/quran/Alafasy_v2/11200" + aya + ".mp3", new byte[] { 'I', 'D', '3', (byte) aya });
        }
    }

    @After
    public void tearDown() {
        // Releases the executor in case a test did not, so no queued background task stays
        // blocked. A second countDown on a latch already at zero does nothing.
        held.countDown();
    }

    private void openSura112() {
        reader = openReader(readIntent(112));
        // Playback needs the service connection, so clickPlay must not run before this holds.
        assertTrue(reader.mediaManager.isConnected());
    }

    private void clickPlay() {
        reader.findViewById(R.id.read_play_iv).performClick();
        // Runs the main-looper work the click posted, so playback has started before any
        // assertions.
        idle();
    }

    /** Puts the sura's verses on the device, as an earlier download would have. */
    private void versesOnDevice(int... ayas) throws Exception {
        // One-byte files named like the server's. When a device copy exists, playback takes it
        // rather than the remote one.
        audioDir(112).mkdirs();
        for (int aya : ayas) {
            Files.write(new File(audioDir(112), "11200" + aya + ".mp3").toPath(), new byte[] { 1 });
        }
    }

    private void playLastVerseToItsEnd() {
        ArrayList<AudioTrack> tracks = reader.mediaManager.getTracks();
        // Jumps straight to the last track, so finishing it makes the cycle rule choose what comes
        // next.
        reader.mediaManager.playTrack(tracks.get(tracks.size() - 1));
        idle();
        finishVerse();
    }

    @Test
    public void playStreamsDownloadsAndFollowsPauseResumeNextPrevious() {
        openSura112();
        // The download starts with the play; held back, it can't put the first verse on the device before it plays.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            // SERIAL_EXECUTOR runs one task at a time, so download tasks queued after this one
            // wait until held is released. An interrupt is re-flagged rather than swallowed.
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        clickPlay();
        // Not on the device yet: the first verse (the basmala row) streams from the audio server.
        assertEquals(DataSource.toDataSource(remote("112000.mp3")), lastPlayed());
        assertTrue(service.isPlaying());
        assertTrue(reader.ayaItems.get(0).isSelected());
        // Notification id 1000 is the recitation notification.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000));
        // Lets the queued downloads run. The loop then waits until all five files are on the
        // device.
        held.countDown();
        // Meanwhile the missing verses are downloaded.
        for (int aya = 0; aya <= 4; aya++) {
            final File file = new File(audioDir(112), "11200" + aya + ".mp3");
            waitFor(file::exists);
        }

        reader.findViewById(R.id.read_next_btn).performClick();
        idle();
        // After the download, next plays the device copy of verse 1.
        assertEquals(local(112, "112001.mp3"), lastPlayed());
        assertTrue(reader.ayaItems.get(1).isSelected());
        assertFalse(reader.ayaItems.get(0).isSelected());

        // Previous must add exactly one new source: the device copy of verse 0.
        int before = played.size();
        reader.findViewById(R.id.read_previous_btn).performClick();
        idle();
        assertEquals(before + 1, played.size());
        assertEquals(local(112, "112000.mp3"), lastPlayed());

        // The second press pauses and the third resumes. The played count does not change, so
        // resuming continues the current source rather than loading a new one.
        clickPlay();
        assertFalse(service.isPlaying());
        assertEquals(PlayState.PAUSE, reader.mediaManager.state);
        clickPlay();
        assertTrue(service.isPlaying());
        assertEquals(before + 1, played.size());
    }

    @Test
    public void eachVerseRepeatsAsTheRepeatRuleSays() throws Exception {
        versesOnDevice(0, 1, 2, 3, 4);
        // With repeat 1, verse 0 plays twice. After the first finishVerse, played still has one
        // entry and playback goes on. After the second, verse 1 is the second entry.
        prefs().setRepeat(1);
        openSura112();
        clickPlay();
        assertEquals(local(112, "112000.mp3"), lastPlayed());
        finishVerse();
        // Second pass of the same verse.
        assertEquals(1, played.size());
        assertTrue(service.isPlaying());
        finishVerse();
        assertEquals(2, played.size());
        assertEquals(local(112, "112001.mp3"), lastPlayed());
    }

    @Test
    public void cycleRuleStopsLoopsOrGoesOnToTheNextSura() throws Exception {
        versesOnDevice(0, 1, 2, 3, 4);
        openSura112();
        clickPlay();

        // The cycle rule is read when the last verse ends, so it can be changed during playback. 0
        // stops, 1 loops back to verse 0, and 2 moves on to the next sura.
        prefs().setCycle(0);
        playLastVerseToItsEnd();
        assertFalse(service.isPlaying());
        assertEquals(PlayState.STOP, reader.mediaManager.state);

        prefs().setCycle(1);
        playLastVerseToItsEnd();
        assertEquals(local(112, "112000.mp3"), lastPlayed());
        assertTrue(service.isPlaying());

        prefs().setCycle(2);
        playLastVerseToItsEnd();
        // The next sura loads in the background, so the test waits for sura 113 to be both current
        // and playing. It has 6 rows, a basmala plus five verses. With no files for 113 on the
        // device, its first verse streams.
        waitFor(() -> reader.currentSura == 113 && service.isPlaying());
        assertEquals("Al-Falaq", reader.suraName);
        assertEquals(6, reader.ayaItems.size());
        assertEquals(DataSource.toDataSource(remote("113000.mp3")), lastPlayed());
    }

    @Test
    public void offlineTheDeviceCopyPlaysAndAMissingVerseIsReported() throws Exception {
        versesOnDevice(0);
        openSura112();
        // Each context has its own connectivity shadow.
        for (Context context : new Context[] { app, reader }) {
            for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
                shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                        ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
            }
        }
        clickPlay();
        assertEquals(local(112, "112000.mp3"), lastPlayed());
        // A device copy plays with no network and raises no toast.
        assertNull(ShadowToast.getLatestToast());

        // Verse 1 is neither on the device nor reachable. Nothing new plays (played stays at 1),
        // and the no-network tip is shown.
        reader.findViewById(R.id.read_next_btn).performClick();
        idle();
        assertEquals(1, played.size());
        assertEquals(app.getString(R.string.quran_no_network_tip_content), ShadowToast.getTextOfLatestToast());
    }

    private void notificationButton(String operation) {
        // Sends the operation extra straight to onStartCommand with flags 0 and startId 1, as a
        // notification button's intent would.
        service.onStartCommand(new Intent(app, MediaPlayService.class)
                .putExtra("intent_notification_operation", operation), 0, 1);
        idle();
    }

    @Test
    public void notificationButtonsActOnTheRecitation() throws Exception {
        versesOnDevice(0, 1, 2, 3, 4);
        openSura112();
        clickPlay();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1000));

        // "play" toggles between pause and resume. "next" moves to verse 1, and "remove" stops
        // playback and cancels notification 1000.
        notificationButton("play");
        assertFalse(service.isPlaying());
        notificationButton("play");
        assertTrue(service.isPlaying());
        notificationButton("next");
        assertEquals(local(112, "112001.mp3"), lastPlayed());
        assertTrue(reader.ayaItems.get(1).isSelected());
        // Its body opens the reader on the verse being recited.
        Intent body = shadowOf(shadowOf(notifications).getNotification(1000).contentIntent).getSavedIntent();
        ReadActivity opened = openReader(body);
        assertEquals(112, opened.currentSura);
        assertTrue(opened.ayaItems.get(1).isSelected());
        notificationButton("remove");
        assertFalse(service.isPlaying());
        assertNull(shadowOf(notifications).getNotification(1000));
    }

    @Test
    public void callAndFocusLossPauseAndTheCallsEndResumes() throws Exception {
        versesOnDevice(0, 1, 2, 3, 4);
        openSura112();
        clickPlay();
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing pauses playback and returning to idle resumes it. played stays at 1, so resuming
        // continues the same source.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(service.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(service.isPlaying());
        assertEquals(1, played.size());

        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // A transient focus loss pauses playback, and the manager's state must show PAUSE as well.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(service.isPlaying());
        assertEquals(PlayState.PAUSE, reader.mediaManager.state);

        service.onDestroy(); // a destroyed service hears no more calls
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void aPlayerMadeAfterAStopKeepsTheCpuAwakeToo() {
        // Plays, stops, then plays a second source. The latest wake lock carries MediaPlayer's
        // class name as its tag, which shows that the player made after stopPlayback also keeps
        // the CPU awake.
        service.playQuran(remote("112000.mp3"), 1);
        idle();
        service.stopPlayback();
        service.playQuran(remote("112001.mp3"), 1);
        idle();
        assertTrue(service.isPlaying());
        assertEquals(MediaPlayer.class.getName(), shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
    }
}
