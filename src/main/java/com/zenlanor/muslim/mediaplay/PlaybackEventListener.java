package com.zenlanor.muslim.mediaplay;

/**
 * Listener for playback events.
 */
public interface PlaybackEventListener {

    /**
     * @param event the event type.
     */
    void onPlaybackEvent(int event);
}
