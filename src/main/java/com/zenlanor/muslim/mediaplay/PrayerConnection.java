/*
 * Binds PrayerAudioManager to the playback service. It records the connection and the service
 * taken from the binder, and once connected it delivers the pending alarm id to the manager's
 * callback.
 */
package com.zenlanor.muslim.mediaplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenlanor.muslim.util.Logger;

final class PrayerConnection implements ServiceConnection {
    PrayerConnection(PrayerAudioManager manager) {
        this.manager = manager;
    }

    final PrayerAudioManager manager;

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Logger.logDebugTag("MediaModuleManager", "connection is disconnected");
        manager.connected = false;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        manager.connected = true;
        Logger.logDebugTag("MediaModuleManager", "connection is connected");
        manager.service = ((MediaPlayBinder) service).service;
        // Deliver the pending alarm now that the service is available
        if (manager.service != null) {
            if (manager.callback != null) {
                manager.callback.onPlaybackEvent(manager.alarmId);
            }
        }
    }

}
