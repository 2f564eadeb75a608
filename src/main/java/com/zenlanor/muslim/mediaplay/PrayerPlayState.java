/*
 * Stages of prayer audio, held in PrayerAudioManager.playState.
 */
package com.zenlanor.muslim.mediaplay;

public enum PrayerPlayState {
	PREPARE, PLAY, PAUSE, STOP
}
