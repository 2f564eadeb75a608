/*
 * Renders the aya list of the reading screen from ReadActivity's ayaItems, one row per verse. Row
 * 0 of most suras shows the basmala image instead of text. Other rows show a bookmark badge, the
 * Arabic text shaped by the activity's font helper with its number in Arabic digits appended, and
 * the translation prefixed by the aya number. The first row drawn also records the layout's
 * default Arabic and translation text sizes into the activity, and later rows draw with those
 * sizes.
 */
package com.zenlanor.muslim.quran;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.arabic.ArabicText;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.util.Logger;

final class ReadAdapter extends BaseAdapter{
	final ReadActivity activity;
	ReadAdapter(ReadActivity activity){
		this.activity=activity;
	}
	public final Object getItem(int position) {
		// Positions past the list end return null instead of throwing.
		if ((this.activity.ayaItems != null) && (this.activity.ayaItems.size() > position))
				return this.activity.ayaItems.get(position);
		return null;
	}

	public final int getCount() {
		if (this.activity.ayaItems != null)
				return this.activity.ayaItems.size();
		return 0;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
				convertView = this.activity.getLayoutInflater().inflate(R.layout.read_list_item, parent, false);
		// chapterInfo stays null for positions past the list end; such a row is drawn with no
		// bookmark, text or selection background.
		ChapterInfo chapterInfo = null;
		if (this.activity.ayaItems.size() > position)
				chapterInfo= this.activity.ayaItems.get(position);
			// Suras 1 and 9 show their first item as a normal verse; every other sura shows the
			// basmala image in row 0 and hides the verse content, even when that row has an item.
			if ((position == 0) && (this.activity.currentSura != 1) && (this.activity.currentSura != 9)) {
				convertView.findViewById(R.id.basmala_iv).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.normal_content_rl).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.normal_content_rl).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.basmala_iv).setVisibility(View.GONE);
				if (chapterInfo != null) {

					boolean isBookmarked = ReadActivity.isBookmarked(
							this.activity, chapterInfo.getAyaNumber());
					ImageView bookmarkBadge;
					if (isBookmarked) {
						bookmarkBadge = (ImageView) convertView
								.findViewById(R.id.ayaBookmarkBadgeImageView);
						bookmarkBadge.setImageResource(R.drawable.ic_bookmark);
					} else {
						bookmarkBadge = (ImageView) convertView
								.findViewById(R.id.ayaBookmarkBadgeImageView);
						bookmarkBadge.setImageDrawable(null);
					}

					TextView ayaArabicTextView = (TextView) convertView
							.findViewById(R.id.ayaArabicTextView);
					TextView ayaTranslationTextView = (TextView) convertView
							.findViewById(R.id.ayaTranslationTextView);
					// 0 means the sizes have not been captured yet, so this block runs only while
					// arabicFontSize is 0. It reads the pixel sizes from the inflated layout, and
					// when the saved font size preference is 1 it lets the activity reset and
					// apply its sizes before logging them.
					if (this.activity.arabicFontSize == 0.0F) {
						this.activity.arabicFontSize = ayaArabicTextView
								.getTextSize();
						this.activity.translationFontSize = ayaTranslationTextView
								.getTextSize();
						if (QuranPrefs.getInstance(
								this.activity.getApplicationContext())
								.getFontSize() == 1) {
							this.activity.resetFontSize();
							this.activity.applyFontSize();
						}
						Logger.logDebugTag("ReadActivity",
								"mArabicFontSize = " + activity.arabicFontSize
										+ ",mLastFontSize="
										+ activity.lastFontSize
										+ ",size="
										+ QuranPrefs.getInstance(
												activity.getApplicationContext())
												.getFontSize());
					}

					// Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel value returned by
					// getTextSize.
					ayaArabicTextView.setTextSize(0,
							this.activity.arabicFontSize);
					ayaArabicTextView
							.setTypeface(this.activity.fontHelper.getTypeface());
					String arabicText = chapterInfo.getArabicText();
					if (TextUtils.isEmpty(arabicText)) {
						ayaArabicTextView.setVisibility(View.GONE);
					} else {
						ayaArabicTextView.setVisibility(View.VISIBLE);

						String ayaText;
						// Example: for aya 1 of sura 38 or 68 with text T, only T from index 4 is
						// formatted and shaped, and the first four characters of T are put back in
						// front unchanged, so these texts need at least four characters.
						if ((this.activity.currentSura == 38 && chapterInfo
								.getAyaNumber() == 1)
								|| (this.activity.currentSura == 68 && chapterInfo
										.getAyaNumber() == 1)) {
							// the first four characters stay outside the shaped text
							ayaText = String.format(
									"%2$s \uFD3F%1$s\uFD3e\u200F",
									ArabicText.toArabicDigits(chapterInfo
											.getAyaNumber()),
									arabicText.substring(4, arabicText.length()));

							String shaped = this.activity.fontHelper
									.maybeShape(ayaText, true);
							// newer API levels drop the last character of the shaped text
							if (Build.VERSION.SDK_INT > 10) {
								shaped = shaped.substring(0, shaped.length() - 1);
							}
							ayaText = arabicText.substring(0, 4)
									+ shaped;
						} else {
							// The verse text comes first, then a space, the aya number in Arabic
							// digits between the two ornament bracket characters and a
							// right-to-left mark; aya 12 gets its Arabic-digit 12 in brackets
							// after the text.
							String formatted = String.format(
									"%2$s \uFD3F%1$s\uFD3e\u200F",
									ArabicText.toArabicDigits(chapterInfo
											.getAyaNumber()), arabicText);
							ayaText = this.activity.fontHelper
									.maybeShape(formatted, true);
							if (Build.VERSION.SDK_INT > 10) {
								ayaText = ayaText
										.substring(0,
												ayaText.length() - 1);
							}

						}
						ayaArabicTextView.setText(ayaText);
						ayaArabicTextView.setLineSpacing(
								0.0F,
								1.4F);
					}
					if (TextUtils.isEmpty(chapterInfo.getTranslation())) {
						ayaTranslationTextView.setVisibility(View.GONE);
					} else {
						ayaTranslationTextView.setVisibility(View.VISIBLE);
						ayaTranslationTextView.setTextSize(0,
								this.activity.translationFontSize);
						// Example: aya 5 with translation X shows "5.X", with no space after the
						// dot.
						ayaTranslationTextView.setText(chapterInfo.getAyaNumber() + "."
								+ chapterInfo.getTranslation());
					}
				}
			}
			// The selection colour applies to any row with an item, including a basmala row;
			// unselected rows get the background drawable back, which clears the colour from a
			// reused row that was last selected.
			if (chapterInfo != null) {
				if (chapterInfo.isSelected()) {
					convertView.setBackgroundColor(this.activity.getResources()
							.getColor(R.color.quran_read_item_selected));
				} else
					convertView
							.setBackgroundResource(R.drawable.quran_read_item_bg);
			}
			return convertView;
	}
}
