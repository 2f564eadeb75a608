/*
 * Applies translation download events to QuranTextSettingActivity on this handler's thread, with
 * arg1 as the index into its entries for every message. The codes cover progress, completion with
 * a string in obj, item refresh, failure and final success, and each updates the entry's state or
 * redraws through the adapter. The activity is held weakly, so late messages are dropped.
 */
package com.zenlanor.muslim.quran;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.prefs.QuranPrefs;

import java.lang.ref.WeakReference;

final class TextSettingHandler extends Handler {
	private WeakReference<Activity> activityRef = null;

	public TextSettingHandler(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		QuranTextSettingActivity activity = (QuranTextSettingActivity) this.activityRef.get();
		if (activity == null) {
			return;
		}
		int index = msg.arg1;
		switch (msg.what) {
		default:
			break;
		case 5:
			activity.onTranslationProgressChanged(index,
					msg.arg2);
			break;
		case 4:
			activity.onTranslationCompleted((String) msg.obj,
					index);
			break;
		case 6:
			TranslationItem translationItem = activity.entries
					.get(index);
			translationItem.downloadState = TranslationDownloadState.IDLE;
			// On success the downloaded code becomes the chosen translation and is flagged in
			// QuranPrefs, which TranslationAdapter reads to show the selected icon instead of the
			// download icon; the static callback, when set, is told after the list is redrawn.
			QuranPrefs
					.getInstance(activity.getApplicationContext())
					.setTranslationLanguage(translationItem.code);
			QuranPrefs
					.getInstance(activity.getApplicationContext())
					.markFlag(translationItem.code);
			activity.adapter.notifyDataSetChanged();
			if (QuranTextSettingActivity.callback != null) {
				QuranTextSettingActivity.callback
						.onDataChanged();
			}
			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.toast_quran_translation_download_succ),
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			activity.refreshTranslationItem(index);
			break;
		case 2:
			activity.entries.get(index).downloadState = TranslationDownloadState.IDLE;
			activity.adapter.notifyDataSetChanged();
			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.toast_download_failure),
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			TranslationItem downloadingItem = activity.entries.get(index);
			downloadingItem.downloadState = TranslationDownloadState.DOWNLOADING;
			downloadingItem.progress = msg.arg2;
			activity.adapter.notifyDataSetChanged();
			break;
		}
	}

}
