package com.zenlanor.muslim.quran;

/**
 * A juz (one of the thirty parts) and the sura and aya where it starts.
 */
public final class JuzItem {
	final int number;
	final int sura;
	final int aya;

	JuzItem(int number, int sura, int aya) {
		this.number = number;
		this.sura = sura;
		this.aya = aya;
	}
}
