/*
 * Shows the sura list held in SuraFragment.suras, one row per Sura, with a position-based number,
 * the translated name, the Arabic name shaped through QuranActivity's font manager, and a detail
 * line. The list must be set before the adapter is queried; SuraHandler assigns it.
 */
package com.zenlanor.muslim.quran;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.R;

final class SuraAdapter extends BaseAdapter {
	final SuraFragment fragment;

	public SuraAdapter(SuraFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final Object getItem(int position) {
		return getSura(position);
	}

	public final int getCount() {
		return this.fragment.suras.size();
	}

	public final Sura getSura(int position) {
		return (Sura) this.fragment.suras.get(position);
	}

	public final long getItemId(int position) {
		Sura sura = (Sura) this.fragment.suras.get(position);
		// Ids are sura numbers, or -1 when the list holds null at that position.
		if (sura != null) {
			return sura.getNumber();
		}
		return -1L;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.fragment.activity.getLayoutInflater().inflate(R.layout.sura_list_item, parent, false);
		}
		// The shown number comes from position + 1, not from getNumber(), so the two agree only
		// when suras is in sura order.
		Sura sura = (Sura) this.fragment.suras.get(position);
		((TextView) convertView.findViewById(R.id.suraNumberTextView)).setText(position + 1 + ".");

		((TextView) convertView.findViewById(R.id.suraNameTranslationTextView)).setText(sura.getTranslationName());

		TextView suraNameArabicTextView = ((TextView) convertView.findViewById(R.id.suraNameArabicTextView));
		suraNameArabicTextView.setTypeface(QuranActivity.fontManager.getTypeface());

		suraNameArabicTextView.setText(QuranActivity.fontManager
				.maybeShape(sura.getArabicName(), false));

		TextView suraDetailTextView = ((TextView) convertView
				.findViewById(R.id.suraDetailTextView));
		// The title array is indexed by sura number minus one; sura 2 with 286 verses uses entry 1
		// and shows "title (286)".
		String suraTitle = this.fragment.activity.getResources()
				.getStringArray(R.array.translated_sura_titles)[(sura.getNumber() - 1)];
		if (suraTitle != null) {
			suraDetailTextView.setText(suraTitle + " (" + sura.getVerseCount() + ")");
		}
		return convertView;
	}
}
