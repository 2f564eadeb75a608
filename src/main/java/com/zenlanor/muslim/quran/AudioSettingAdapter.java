/*
 * Feeds the reciter list of the audio settings screen from the activity's readerItems list,
 * drawing each row's icon, name, download progress ring and a status icon. The status icon
 * compares the row index with the reciter index saved in QuranPrefs, so list positions and saved
 * reader indexes must follow the same order.
 */
package com.zenlanor.muslim.quran;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.view.RoundProgressBar;

final class AudioSettingAdapter extends BaseAdapter{
	final QuranAudioSettingActivity activity;
	AudioSettingAdapter(QuranAudioSettingActivity activity) {
		this.activity=activity;
	}

	public final Object getItem(int position) {
		if (activity.readerItems != null)
				return activity.readerItems.get(position);
		return null;
	}

	public final int getCount() {
		if (activity.readerItems != null)
				return activity.readerItems.size();
		return -1;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// After inflation or reuse, the row icon comes from the static readerIcons array by row
		// index, so that array needs at least as many entries as readerItems.
		if (convertView == null)
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.audio_setting_item, null);
		((ImageView) convertView.findViewById(R.id.audio_reader_icon_iv))
				.setImageResource(QuranAudioSettingActivity.readerIcons[position]);
		ImageView checkView = (ImageView) convertView
				.findViewById(R.id.audio_reader_check_iv);
		AudioReaderItem readerItem = activity.readerItems
				.get(position);
		if (readerItem != null) {
			((TextView) convertView.findViewById(R.id.audion_setting_text_tv))
					.setText(activity.readerItems
							.get(position).name);
			RoundProgressBar progressBar = (RoundProgressBar) convertView
					.findViewById(R.id.audio_apk_download_bar);
			if (readerItem.downloadState == AudioDownloadState.DOWNLOADING) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(readerItem.progress);
			} else {
				// Resetting to 0 before hiding keeps a reused row from showing an old percentage
				// the next time it is downloading.
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
			}

			int selectedReader = QuranPrefs.getInstance(
					activity.getApplicationContext()).getAudioReader();
			// Checks run in order: the saved reader gets the checked icon even if not downloaded,
			// then downloaded or downloading rows hide the icon, and only the rest show the add
			// icon. Example: with saved reader 2, row 2 is checked while an idle, undownloaded row
			// 4 shows the add icon.
			if (selectedReader == position) {
				checkView.setVisibility(View.VISIBLE);
				checkView
						.setImageResource(R.drawable.quran_audio_reader_checked);

			} else if (readerItem.downloaded) {
				checkView.setVisibility(View.GONE);
			} else if (readerItem.downloadState == AudioDownloadState.DOWNLOADING) {
				checkView.setVisibility(View.GONE);
			} else {
				checkView.setVisibility(View.VISIBLE);
				checkView
						.setImageResource(R.drawable.quran_audio_reader_add);
			}
		}
		return convertView;

	}
}
