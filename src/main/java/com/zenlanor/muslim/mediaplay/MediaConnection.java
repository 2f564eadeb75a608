/*
 * Keeps MediaModuleManager in step with the bound playback service. On connect it sets the
 * connected flag and stores the service taken from the binder. On disconnect it clears the flag
 * but leaves the stored service reference in place.
 */
package com.zenlanor.muslim.mediaplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenlanor.muslim.util.Logger;

final class MediaConnection implements ServiceConnection {
    MediaConnection(MediaModuleManager manager) {
        this.manager = manager;
    }

    final MediaModuleManager manager;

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

    }

}
