/*
 * Pauses media when the phone rings and resumes it once the call ends, using pendingResume to
 * remember whether it paused anything. Prayer audio is stopped instead of paused and is never
 * resumed.
 */
package com.zenlanor.muslim.mediaplay;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenlanor.muslim.MuslimApplication;

final class PhoneCallListener extends PhoneStateListener {

    /**
     * Set only when a ringing call paused non-prayer playback, so an idle state after a call that
     * interrupted nothing leaves playback alone.
     */
    private boolean pendingResume;

    PhoneCallListener(MediaPlayService service) {
        this.service = service;
    }

    final MediaPlayService service;

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
            // Call ended: resume playback paused by an incoming call
            if (pendingResume) {
                // Resume goes through resumeTrack, which restarts currentTrack as Quran audio
                // whatever type was paused.
                MediaModuleManager.getInstance(service.getApplicationContext())
                        .resumeTrack();
                pendingResume = false;
            }
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            // Ringing: stop prayer audio, pause anything else
            if (service.isPlaying()) {
                if (service.playType.equalsIgnoreCase("pray")) {
                    service.stopPlayback();
                    PrayerAudioManager
                            .getInstance(MuslimApplication.getInstance()).playState = PrayerPlayState.STOP;
                } else {
                    pendingResume = true;
                    MediaModuleManager.getInstance(
                            service.getApplicationContext()).pausePlayback(
                            service.playType);
                }
            }
            break;
        default:
            break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }

}
