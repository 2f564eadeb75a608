package com.zenlanor.muslim.download;

import com.zenlanor.muslim.util.Logger;

import java.util.ArrayList;

/**
 * Dispatches download events to the registered listeners
 * 
 */
public final class DownloadManager {
    /**
     * Singleton self-reference
     */
    private static volatile DownloadManager instance;

    /**
     * Singleton synchronization
     */
    private static byte[] lock = new byte[0];

    /**
     * Downloading progress listeners
     */
    private ArrayList<DownloadListener> listeners;

    private DownloadManager() {
        listeners = new ArrayList<DownloadListener>();
    }

    /**
     * @return Returns instance of DownloadManager to work with
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            // Checked again under the lock so two threads racing here still create only one
            // instance.
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set new listener for download event
     * 
     * @param listener
     *            listener that will be add
     */
    public final void addListener(DownloadListener listener) {
        // Uses the same lock as the notify methods, so listener changes never interleave with a
        // dispatch.
        synchronized (lock) {
            if (listeners != null && listener != null) {
                // Duplicates are ignored, so each listener receives every event once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
            Logger.logDebugTag("DownloadManager:", listeners.size() + "");
        }
    }

    /**
     * Remove listener for download event
     * 
     * @param listener
     *            listener that need to remove
     * 
     */
    public final void removeListener(DownloadListener listener) {
        synchronized (lock) {
            if (listener != null) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Change progress listeners
     * 
     * @param id
     *            content id
     * @param offset
     *            downloaded size
     * @param size
     *            total size
     */
    public final void notifyProgress(String id, int offset, int size) {
        synchronized (lock) {
            if (!listeners.isEmpty()) {
                for (DownloadListener listener : listeners) {
                    // Listeners run on the caller's thread while the lock is held. Since the lock
                    // is reentrant, a listener that adds or removes listeners here makes the
                    // for-each throw ConcurrentModificationException.
                    listener.onProgressChanged(id, offset, size);
                }
            }
        }
    }

    /**
     * Notify listeners that download was completed
     * 
     * @param id
     *            content id
     */
    public final void notifyCompleted(String id) {
        synchronized (lock) {
            // Walks from the end so a listener may remove itself during the callback without
            // others being skipped. DownloadTaskManager does this when its last task ends.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onCompleted(id);
            }
        }
    }

    /**
     * Notify listeners that download was failed
     * 
     * @param id
     *            content id
     */
    public final void notifyFailed(String id) {
        synchronized (lock) {
            // Walks backwards for the same reason as notifyCompleted.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onFailed(id);
            }
        }
    }
}
