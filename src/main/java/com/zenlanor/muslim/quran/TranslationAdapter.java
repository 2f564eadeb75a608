/*
 * Lists translation languages from QuranTextSettingActivity.entries, drawing each row's flag,
 * language name, an action icon and a progress ring. The icon depends on QuranPrefs: a flagged
 * code shows a selected mark when it is the current translation language and nothing otherwise,
 * and an unflagged code shows a download icon. TextSettingHandler changes the entry states and
 * flags that this adapter reads.
 */
package com.zenlanor.muslim.quran;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.view.RoundProgressBar;

final class TranslationAdapter extends BaseAdapter {
	final QuranTextSettingActivity activity;
	TranslationAdapter(QuranTextSettingActivity activity) {
		this.activity=activity;
	}

	public final Object getItem(int position) {
		if (activity.entries != null)
			return activity.entries.get(position);
		return null;
	}

	public final int getCount() {
		if (activity.entries != null)
			return activity.entries.size();
		return 0;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null)
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.translation_list_item, parent, false);
		// The flag image is looked up at runtime as a drawable resource named by flagName in this
		// package.
		final TranslationItem translationItem = activity.entries
				.get(position);
		((ImageView) convertView.findViewById(R.id.translation_flag_iv))
				.setImageResource(activity.getResources().getIdentifier(
						translationItem.flagName, "drawable",
						activity.getPackageName()));
		((TextView) convertView.findViewById(R.id.translation_language_tv))
				.setText(translationItem.language);
		QuranPrefs settings = QuranPrefs
				.getInstance(activity
						.getApplicationContext());
		if (settings.isFlag(translationItem.code)) {
			if (translationItem.code.equals(QuranPrefs
					.getInstance(activity
							.getApplicationContext()).getTranslationLanguage()))
				((ImageView) convertView.findViewById(R.id.translation_operate_iv))
						.setImageResource(R.drawable.ic_selected);
			else
				((ImageView) convertView.findViewById(R.id.translation_operate_iv))
						.setImageDrawable(null);
		} else
			((ImageView) convertView.findViewById(R.id.translation_operate_iv))
					.setImageResource(R.drawable.ic_download);
		RoundProgressBar progressBar = (RoundProgressBar) convertView
				.findViewById(R.id.translation_download_bar);
		// A download in progress overrides the icon chosen above with the download icon and shows
		// the ring with its progress; otherwise the ring is made invisible, which keeps its space
		// in the layout.
		if (translationItem.downloadState == TranslationDownloadState.DOWNLOADING) {
			((ImageView) convertView.findViewById(R.id.translation_operate_iv))
					.setImageResource(R.drawable.ic_download);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(translationItem.progress);
		} else {
			convertView.findViewById(R.id.translation_download_bar)
					.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
