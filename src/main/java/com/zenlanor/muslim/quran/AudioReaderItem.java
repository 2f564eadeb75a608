/*
 * Holds one reciter row's state: name, file name, download state, progress and file size.
 */
package com.zenlanor.muslim.quran;

final class AudioReaderItem {
	String name;
	boolean downloaded;
	String fileName;
	int downloadState;
	int progress;
	long fileSize;
	final QuranAudioSettingActivity activity;
	AudioReaderItem(QuranAudioSettingActivity activity){
		this.activity=activity;
	}
}
