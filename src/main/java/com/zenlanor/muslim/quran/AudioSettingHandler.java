/*
 * Applies download events from background work to the reciter settings screen on this handler's
 * thread. Each message's what code picks the event, arg1 usually holds the reader index and obj
 * carries a size map or a file name. Each branch updates the matching AudioReaderItem and redraws
 * through readerAdapter. The activity is held weakly, so messages arriving after it is collected
 * are ignored.
 */
package com.zenlanor.muslim.quran;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.util.StoragePaths;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

final class AudioSettingHandler extends Handler {
	private WeakReference<Activity> activityRef = null;

	public AudioSettingHandler(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		QuranAudioSettingActivity activity = (QuranAudioSettingActivity) this.activityRef
				.get();
		if (activity == null) {
			return;
		}
		AudioReaderItem readerItem;
		switch (msg.what) {
		case 14:
			HashMap fileSizes = (HashMap) msg.obj;
			if (fileSizes != null) {
				int size = activity.readerItems.size();
				for (int i = 0; i < size; i++) {
					// Only rows from index 3 on receive a size, looked up by their fileName; the
					// first three keep whatever size they had.
					if (i >= 3) {
						String fileName = activity.readerItems
								.get(i).fileName;
						activity.readerItems
								.get(i).fileSize = ((Long) fileSizes
								.get(fileName)).longValue();
					}
				}
			} else {
				// Without a map, the same rows fall back to the activity's defaultFileSize.
				int size = activity.readerItems.size();
				for (int i = 0; i < size; i++) {
					if (i >= 3) {
						activity.readerItems.get(i).fileSize = activity.defaultFileSize;
					}
				}

			}
			break;
		case 13:
			activity.updateDownloadProgress((String) msg.obj,
					msg.arg1);
			break;
		case 12:
			readerItem = activity.readerItems
					.get(msg.arg1);
			readerItem.downloadState = AudioDownloadState.IDLE;
			activity.readerAdapter.notifyDataSetChanged();
			// When storage is unavailable the row is still reset to idle and redrawn, but nothing
			// is opened.
			if (!StoragePaths.isStorageAvailable())
				break;

			String path = StoragePaths.getRecitationDir()
					+ msg.obj;
			File file = new File(path);

			// The file under the recitation directory is handed to the system as an Android
			// package to install; because it is started from the application context,
			// FLAG_ACTIVITY_NEW_TASK is required.
			Intent installIntent = new Intent();
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			MuslimApplication.getInstance().startActivity(installIntent);
			break;
		case 11:
			activity.readerItems.get(msg.arg1).downloadState = AudioDownloadState.IDLE;
			activity.readerAdapter.notifyDataSetChanged();
			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.toast_download_failure),
					Toast.LENGTH_SHORT).show();
			break;
		case 10:
			AudioReaderItem downloadingItem = activity.readerItems
					.get(msg.arg1);
			// Progress comes from arg2, and the DOWNLOADING state makes the adapter show the ring
			// and hide the status icon.
			downloadingItem.downloadState = AudioDownloadState.DOWNLOADING;
			downloadingItem.progress = msg.arg2;
			activity.readerAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
}
