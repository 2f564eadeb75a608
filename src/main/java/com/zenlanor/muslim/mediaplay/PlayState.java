/*
 * Playback stages tracked in MediaModuleManager.state for Quran and FM.
 */
package com.zenlanor.muslim.mediaplay;

public enum PlayState {
	PREPARE, PLAY, PAUSE, STOP
}
