/*
 * Describes one sura with its number, English name, verse count, Arabic name and translated name,
 * plus a context reference and a verse list that starts null. Only the number, verse count and the
 * Arabic and translated names have getters.
 */
package com.zenlanor.muslim.quran;

import android.content.Context;

import java.util.ArrayList;

public final class Sura {
	private int number;
	private String englishName;
	private int verseCount;
	private String arabicName;
	private String translationName;
	private ArrayList<ChapterInfo> verses;
	private Context context;

	public Sura(int number, String englishName, int verseCount, String arabicName, String translationName, Context context) {
		this.context = context;
		this.number = number;
		this.englishName = englishName;
		this.verseCount = verseCount;
		this.arabicName = arabicName;
		this.translationName = translationName;
		this.verses = null;
	}

	public final int getVerseCount() {
		return this.verseCount;
	}

	public final String getArabicName() {
		return this.arabicName;
	}

	public final String getTranslationName() {
		return this.translationName;
	}

	/**
	 * SuraAdapter uses this as the row id and, minus one, as the index into the translated title
	 * array, so it is expected to start at 1.
	 */
	public final int getNumber() {
		return this.number;
	}
}
