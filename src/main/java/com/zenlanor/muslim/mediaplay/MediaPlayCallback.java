package com.zenlanor.muslim.mediaplay;

/**
 * UI hooks that MediaModuleManager calls, registered per play type.
 */
public interface MediaPlayCallback {
	void onTrackStart(AudioTrack track);

	void onError(int errorType);

	void showPopupMenu();

	void onResume2();

	void onTrackChange(AudioTrack track);

	void onNextTrack(AudioTrack track);

	void onPrepare();

	void onPlayStart();

	void onPause2();

	void onBufferStart();

	void onBufferEnd();
}
