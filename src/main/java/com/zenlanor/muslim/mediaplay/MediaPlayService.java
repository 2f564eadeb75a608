/*
 * Plays one shared MediaPlayer for three kinds of audio: quran URLs with a repeat count, streams
 * tagged with a caller-given type such as fm, and prayer sounds from an asset or the default
 * notification tone. Each play method resets or recreates the player, sets a data source and
 * prepares it asynchronously. onPrepared then takes audio focus, starts the player and holds a
 * 30-second partial wake lock. Notification actions arrive as intent extras in onStartCommand and
 * are forwarded to MediaModuleManager or PrayerAudioManager, while completion, focus loss and
 * buffering events are reported back to MediaModuleManager. The prepared flag, playType and the
 * player itself are shared by the play methods and these callbacks.
 */
package com.zenlanor.muslim.mediaplay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.util.Logger;

import java.io.IOException;

/**
 * Plays prayer, quran and fm audio, and handles audio focus and playback failures.
 */
public class MediaPlayService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener {

    private static final String TAG = "MediaPlayService";

    /**
     * Created in onCreate and nulled after release in stopPlayback and onDestroy; each play method
     * recreates it lazily when it is null.
     */
    private MediaPlayer mediaPlayer;

    private AudioManager audioManager;

    private PowerManager.WakeLock wakeLock;

    private PhoneCallListener phoneCallListener;

    /**
     * Counts finished runs of the current non-prayer source; only playQuran resets it to 0.
     */
    private int completionCount;

    /**
     * Set to "quran", "pray" or the caller's type; anything other than "pray" makes onPrepared and
     * onCompletion report to MediaModuleManager.
     */
    String playType = "";

    /**
     * Set true as soon as prepareAsync is accepted, before onPrepared fires, so onPrepared sees it
     * already set; cleared on setup failure, stop or server death.
     */
    private boolean prepared = false;

    /**
     * Set to 1 when playWithType begins preparing, 2 in onPrepared, and 0 by stopPlayback.
     */
    public int playState = 0;

    /**
     * Stored by playQuran but overwritten in onCompletion from the repeat preference.
     */
    private int repeatMode = 1;

    private final IBinder binder = new MediaPlayBinder(this);

    @Override
    public void onCreate() {
        // Create the Service.
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        // Lets the player hold the CPU awake during playback, separately from the wakeLock field.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        // Not reference counted, so a single release frees the lock however many times acquire was
        // called.
        wakeLock.setReferenceCounted(false);
        // Manage incoming phone calls during playback.
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener(this);
        // The listener stays registered until onDestroy passes LISTEN_NONE for the same object.
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        Logger.logDebugTag(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called when the service is started.
        if (intent != null) {
            // Quran related
            String op = intent.getStringExtra("intent_notification_operation");
            // isEmpty is true for both null and empty strings, so an absent extra is skipped; the
            // three extras are checked independently, so one intent can trigger several handlers.
            if (!TextUtils.isEmpty(op)) {
                MediaModuleManager.getInstance(getApplicationContext()).handleAction(op,
                        "quran");
            }

            // FM related
            String opFM = intent
                    .getStringExtra("intent_notification_operation_fm");
            if (!TextUtils.isEmpty(opFM)) {
                MediaModuleManager.getInstance(getApplicationContext()).handleAction(opFM,
                        "fm");
            }

            // Prayer related
            String prayerOP = intent
                    .getStringExtra("intent_notification_operation__prayer_time");
            if (!TextUtils.isEmpty(prayerOP)) {
                PrayerAudioManager.getInstance(getApplicationContext()).handleAction(prayerOP);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Return the binder used by clients to talk to this service.
        return binder;
    }

    @Override
    public void onDestroy() {
        // Tears down in turn: releases the player, gives up audio focus, cancels three
        // notifications by id and stops listening for call state.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        NotificationHelper.getInstance(getApplicationContext()).cancelNotification(1000);
        NotificationHelper.getInstance(getApplicationContext()).cancelNotification(2000);
        NotificationHelper.getInstance(getApplicationContext()).cancelNotification(1002);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener,
                PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Called when All clients have disconnected from a particular interface
        // published by the service.
        return super.onUnbind(intent);
    }

    /**
     * play the quran with url and repeatmode
     * 
     * @param url
     * @param repeatMode
     */
    public final void playQuran(String url, int repeatMode) {
        synchronized (MediaPlayService.this) {
            if (null != url) {
                try {
                    playType = "quran";
                    completionCount = 0;
                    this.repeatMode = repeatMode;
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                    }
                    // reset returns the player to the idle state, so setDataSource is valid
                    // whatever state the previous track left it in.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Returns at once; playback actually starts later in onPrepared.
                    mediaPlayer.prepareAsync();

                } catch (final IOException e) {
                    // Returning here skips the listener setup and leaves prepared false, so
                    // isPlaying and resumePlayback treat the player as unprepared.
                    prepared = false;
                    Logger.logDebugTag(TAG, e.getLocalizedMessage());
                    return;
                } catch (final IllegalArgumentException e) {
                    prepared = false;
                    Logger.logDebugTag(TAG, e.getLocalizedMessage());
                    return;
                }
                // Reached only after prepareAsync was accepted.
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                prepared = true;
            }
        }
    }

    /**
     * for FM play with url and fm type
     * 
     * @param url
     * @param type
     */
    public final void playWithType(String url, String type) {
        if (null != url) {
            synchronized (MediaPlayService.this) {
                playState = 1;
                try {
                    playType = type;
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                    }
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.setOnPreparedListener(this);
                    // Only this path registers the info listener, so buffering notices reach
                    // onInfo only for typed streams.
                    mediaPlayer.setOnInfoListener(this);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepareAsync();
                } catch (final IOException e) {
                    prepared = false;
                    Logger.logDebugTag(TAG, e.getLocalizedMessage());
                    return;
                } catch (final IllegalArgumentException e) {
                    prepared = false;
                    Logger.logDebugTag(TAG, e.getLocalizedMessage());
                    return;
                }
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                prepared = true;
            }
        }
    }

    /**
     * play the prayer using afd
     * 
     * @param afd
     */
    public final void playPrayerAsset(AssetFileDescriptor afd) {
        if (null != afd) {
            synchronized (MediaPlayService.this) {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                    }
                    mediaPlayer.reset();
                    playType = "pray";
                    // Offset and length limit reading to the asset's slice of the file behind the
                    // descriptor.
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.prepareAsync();
                } catch (final IOException e) {
                    Logger.logDebugTag(TAG, e.getLocalizedMessage());
                    prepared = false;
                    return;
                } catch (final IllegalArgumentException e) {
                    Logger.logDebugTag(TAG, e.getLocalizedMessage());
                    prepared = false;
                    return;
                }
                // The "pray" type keeps onPrepared from calling MediaModuleManager.startPlayback
                // and makes onCompletion do nothing.
                mediaPlayer.setOnErrorListener(this);
                prepared = true;
            }
        }
    }

    /**
     * play the default notification sound
     * 
     * @param context
     */
    public final void playDefaultAlarm(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getDefaultUri can return null when no default tone is set, in which case nothing is
        // played.
        if (null != notification) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                }
                mediaPlayer.reset();
                playType = "pray";
                mediaPlayer.setDataSource(context, notification);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Logger.logException(TAG, e);
                prepared = false;
                return;
            }
            mediaPlayer.setOnErrorListener(this);
            prepared = true;
        }
    }

    /**
     * The user pauses playback.
     */
    public final void pausePlayback() {
        // The isPlaying check guards both the pause and the wake lock release, so nothing happens
        // when the player is unprepared or already paused.
        if (isPlaying()) {
            mediaPlayer.pause();
            wakeLock.release();
        }
    }

    /**
     * get play type
     * 
     * @return
     */
    public final String getPlayType() {
        return playType;
    }

    /**
     * whether playing or not
     * 
     * @return
     */
    public final boolean isPlaying() {
        // Yields false unless prepared is set and the player exists; only then is the player
        // asked.
        return prepared ? mediaPlayer != null ? mediaPlayer.isPlaying() : false : false;
    }

    /**
     * The user resumes previously paused playback.
     */
    public final void resumePlayback(String url, int mode) {
        // url and mode are used only when no prepared player exists; in that case playback
        // restarts from the beginning through playQuran.
        if (prepared) {
            this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // Seeks to the position the player already reports before restarting it.
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
            mediaPlayer.start();
            wakeLock.acquire(30000);
        } else {
            playQuran(url, mode);
        }
    }

    /**
     * Stop playback - make sure that the player will need to be re-initialized if it is to be used
     * again.
     */
    public final void stopPlayback() {
        Logger.logDebugTag(TAG, "the service's STOP method has been called");
        if (mediaPlayer != null) {
            // After stop and release the player cannot be reused; the next play method builds a
            // new one.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // We're no longer playing, so the wake lock is released.
        playState = 0;
        wakeLock.release();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean handled = true;
        // Returning true marks the error as handled; returning false for any other code lets
        // MediaPlayer go on to call the completion listener, which then runs onCompletion.
        switch(what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // Server died; the player has to be recreated.
                prepared = false;
                mediaPlayer.release();
                // The replacement player has no data source, so a play method must be called
                // before it can sound again.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The prepared check below is normally already true because the play method set it right
        // after prepareAsync.
        playState = 2;
        if (prepared) {
            this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.start();
            wakeLock.acquire(30000);
        }
        // Prayer sounds are not reported to MediaModuleManager.
        if (!playType.equalsIgnoreCase("pray")) {
            MediaModuleManager.getInstance(getApplicationContext()).startPlayback(playType);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        if (!playType.equalsIgnoreCase("pray")) {
            // The preference is an index into a resource array. For example, if that entry holds
            // 3, the first and second completions restart the player and the third hands control
            // to MediaModuleManager.resumePlayback.
            int modeIndex = QuranPrefs.getInstance(getApplicationContext()).getRepeat();
            int[] repeatValues = getResources().getIntArray(R.array.quran_audio_play_repeat_rule_value);
            repeatMode = repeatValues[modeIndex];
            completionCount++;
            if (completionCount >= repeatMode) {
                wakeLock.release();
                MediaModuleManager.getInstance(getApplicationContext()).resumePlayback(playType);
            } else if (playType == "fm") {
                wakeLock.release();
                MediaModuleManager.getInstance(getApplicationContext()).resumePlayback(playType);
            } else {
                // Replays the same prepared source from the start without preparing it again.
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Only the two loss cases are handled; gain and duck changes are ignored. A transient loss
        // keeps the focus request so focus can come back.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback
            MediaModuleManager.getInstance(getApplicationContext()).pausePlayback(playType);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Give up focus and pause playback
            Logger.logDebugTag(TAG, "AudioManager.AUDIOFOCUS_LOSS");
            // On permanent loss the focus is given up before pausing, so resumePlayback must
            // request it again.
            audioManager.abandonAudioFocus(this);
            MediaModuleManager.getInstance(getApplicationContext()).pausePlayback(playType);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch(what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Buffering start and end are forwarded so MediaModuleManager can show a loading
                // state.
                MediaModuleManager.getInstance(getApplicationContext()).notifyBufferStart();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                MediaModuleManager.getInstance(getApplicationContext()).notifyBufferEnd();
                break;

            default:
                break;
        }
        // Returns true for every info code, including the ones this switch ignores.
        return true;
    }

}
