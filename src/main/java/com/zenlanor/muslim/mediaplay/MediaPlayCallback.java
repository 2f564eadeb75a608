/*
 * Listener for playback events of one play type, registered with MediaModuleManager under that
 * type's key.
 */
package com.zenlanor.muslim.mediaplay;

public interface MediaPlayCallback {
	void onTrackStart(AudioTrack track);

	void onError(int errorType);

	void onPlayStop();

	void onPlayResume();

	void onTrackChange(AudioTrack track);

	void onNextTrack(AudioTrack track);

	void onPrepare();

	void onPlayStart();

	void onPlayPause();

	void onBufferStart();

	void onBufferEnd();
}
