package com.zenlanor.muslim.quran;

import com.zenlanor.muslim.database.QuranDatabase;

import java.util.ArrayList;

/**
 * A bookmarked aya. The title is the sura's shown name from the chapters table.
 */
public final class Bookmark {
	private int sura;
	private int verse;

	public Bookmark(int sura, int verse) {
		this.sura = sura;
		this.verse = verse;
	}

	public final int getSura() {
		return this.sura;
	}

	public final int getVerse() {
		return this.verse;
	}

	public final String getTitle() {
		ArrayList<Sura> chapters = QuranDatabase.getInstance().getChapters();
		if (chapters != null && this.sura > 0 && this.sura <= chapters.size()) {
			return chapters.get(this.sura - 1).getTranslationName();
		}
		return "";
	}
}
