package com.zenlanor.muslim.quran;

/**
 * One aya of a sura as the reader shows it: its number, the Arabic text and the translation
 * (either may be null), and whether the row is highlighted.
 */
public final class ChapterInfo {
	private int aya;
	private String arabicText;
	private String translation;
	private boolean selected;

	public ChapterInfo(int aya, String arabicText, String translation) {
		this.aya = aya;
		this.arabicText = arabicText;
		this.translation = translation;
	}

	public final int getAyaNumber() {
		return this.aya;
	}

	public final String getArabicText() {
		return this.arabicText;
	}

	public final String getTranslation() {
		return this.translation;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
