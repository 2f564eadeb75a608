package com.zenlanor.muslim.quran;

/**
 * The Arabic fonts the reader offers, in the index order that FontManager.loadTypeface and the
 * font_selected_index preference use.
 */
public final class FontEnum {

	public enum FontSize {
		DEFAULT("default"),
		DROID_SANS_ARABIC("DroidSansArabic"),
		DEJAVU_SANS("DejaVuSans"),
		ME_QURAN("me_quran"),
		SURUMA("suruma");

		private final String name;

		FontSize(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
