/*
 * Keeps one shared registry of AdVisibilityListener objects and broadcasts show or hide to all of
 * them. The instance is created lazily by the synchronized getInstance, and the list is created on
 * the first add. Add, remove and both broadcasts all hold the same static lock, so a broadcast
 * never sees the list change partway through.
 */
package com.zenlanor.muslim.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdVisibilityNotifier {

    private static AdVisibilityNotifier instance;
    private static final byte[] lock = {};

    private List<AdVisibilityListener> listeners;

    public static synchronized AdVisibilityNotifier getInstance() {
        if (instance == null) {
            instance = new AdVisibilityNotifier();
        }
        return instance;
    }

    /**
     * 添加一个监听者
     */
    public final boolean addListener(AdVisibilityListener listener) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayList<AdVisibilityListener>();
            }

            // Duplicates are detected with equals, so adding the same listener again returns false
            // and it is still notified once per broadcast.
            if (!listeners.contains(listener)) {
                return listeners.add(listener);
            } else {
                return false;
            }
        }
    }

    /**
     * 移除一个监听者
     */
    public final boolean removeListener(AdVisibilityListener listener) {
        synchronized (lock) {
            if (listeners != null && listeners.contains(listener)) {
                return listeners.remove(listener);
            } else {
                return false;
            }
        }
    }

    /**
     * 隐藏所有的广告
     */
    public final void hideAll() {
        synchronized (lock) {
            if (listeners != null) {
                int count = listeners.size();
                if (count > 0) {
                    // Walks from the last index down, so the most recently added listener is told
                    // first; null entries are skipped.
                    for (int i = count - 1; i >= 0; i--) {
                        AdVisibilityListener listener = listeners.get(i);
                        if (listener != null) {
                            listener.hide();
                        }
                    }
                }
            }
        }

    }

    /**
     * 显示所有的广告
     */
    public final void showAll() {
        synchronized (lock) {
            if (listeners != null) {
                int count = listeners.size();
                if (count > 0) {
                    // Same order as hideAll: the newest listener is shown first.
                    for (int i = count - 1; i >= 0; i--) {
                        AdVisibilityListener listener = listeners.get(i);
                        if (listener != null) {
                            listener.show();
                        }
                    }
                }
            }
        }
    }
}
