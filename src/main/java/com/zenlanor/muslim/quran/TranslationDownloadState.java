package com.zenlanor.muslim.quran;

/**
 * Download states of a TranslationItem.
 */
final class TranslationDownloadState {
	static final int IDLE = 0;
	static final int DOWNLOADING = 1;
}
