package com.zenlanor.muslim.mediaplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Receives broadcast intents. onReceive reads the action but starts, pauses or stops nothing.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // The noisy-audio broadcast is checked but not acted on.
        action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    }
}
