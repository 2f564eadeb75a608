package com.zenlanor.muslim.quran;

/**
 * Download states of an AudioReaderItem's add-on package.
 */
final class AudioDownloadState {
	static final int IDLE = 0;
	static final int DOWNLOADING = 1;
}
