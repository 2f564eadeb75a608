/*
 * Turns messages from loading and playback code into updates of ReadActivity on this handler's
 * thread. The what code picks the event: a loaded aya list, bookmarks, play state changes,
 * requests to play from a position or load another sura, and a no-network notice. The activity is
 * held weakly, so messages arriving after it is collected are dropped.
 */
package com.zenlanor.muslim.quran;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.prefs.QuranPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class ReadHandler extends Handler {
	private WeakReference<Activity> activityRef = null;

	public ReadHandler(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		ReadActivity activity = (ReadActivity) this.activityRef.get();
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		// Codes 6, 7 and 8 all play from the aya index in arg1.
		case 6:
			activity.playFromPosition(msg.arg1);
			break;
		case 5:
			// Shows the loading bar in place of the play button; code 1 swaps them back.
			activity.findViewById(R.id.media_loading_bar).setVisibility(View.VISIBLE);
			activity.playButton.setVisibility(View.INVISIBLE);
			break;
		case 4:
			// Resets the button to the play icon and plays from position 0.
			activity.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_play));
			activity.playFromPosition(0);
			break;
		case 1:
			// Playback started: hides the loading bar, shows the pause icon, plays from arg1 and,
			// with auto scroll on, scrolls to that aya.
			activity.findViewById(R.id.media_loading_bar).setVisibility(View.INVISIBLE);
			activity.playButton.setVisibility(View.VISIBLE);
			activity.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_pause));
			activity.playFromPosition(msg.arg1);
			if (QuranPrefs.getInstance(activity.getApplicationContext()).isAutoScroll())
					activity.scrollToAya(msg.arg1);
			break;
		case 9:
			if (activity.ayaItems != null)
					activity.ayaItems.clear();
			// arg1 is a zero-based sura index, so arg1 0 loads sura 1, starting at position 0.
			activity.loadSuraAt(msg.arg1 + 1, 0);
			break;
		case 8:
			activity.playFromPosition(msg.arg1);
			break;
		case 7:
			activity.playFromPosition(msg.arg1);
			break;
		case 0:
			// arg1 is the aya to play from, arg2 the aya to refresh and obj the new list, whose
			// items replace the old contents in place so the adapter keeps the same list object.
			if (activity.ayaItems != null)
					activity.ayaItems.clear();
			activity.ayaItems.addAll((ArrayList) msg.obj);
			// While paused the list is still replaced and the adapter notified, but list
			// preparation, bookmark state and play controls are not refreshed.
			if (!activity.paused) {
				activity.prepareAyaList();
				activity.refreshAya(msg.arg2);
				activity.updateBookmarkState();
				if (activity.isPlayingThisSura()) {
					activity.playFromPosition(msg.arg1);
					activity.updatePlayControls();
					if (QuranPrefs.getInstance(activity.getApplicationContext()).isAutoScroll())
							activity.scrollToAya(msg.arg1);

				} else {
					activity.findViewById(
							R.id.media_loading_bar).setVisibility(View.INVISIBLE);
					activity.playButton.setVisibility(View.VISIBLE);
					activity.playButton.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.ic_media_play));
				}
			}
			activity.adapter.notifyDataSetChanged();

			// Auto play runs even while paused; shouldPlay is read only after startAutoPlay and
			// checkAudioFiles have run.
			if (activity.autoPlayNext) {
				activity.startAutoPlay();
				activity.checkAudioFiles();
				if (activity.shouldPlay)
					activity.playCurrent();
			}
			break;
		case 3:
			// Codes 3 and 2 only switch the button icon to pause or play.
			activity.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_pause));
			break;
		case 2:
			activity.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_play));
			break;
		case 11:
			if (activity.bookmarks != null) {
				activity.bookmarks.clear();
			}
			// The old bookmark list is emptied before the reference moves to the list in obj.
			activity.bookmarks = ((ArrayList) msg.obj);
			break;
		case 10:
			// Playback is reset only when the service is playing with play type "quran"; the play
			// icon and the no-network toast are shown either way.
			if ((activity.mediaManager.isServicePlaying())
					&& (activity.mediaManager.service.getPlayType().equals("quran")))
				activity.resetPlayback();
			activity.playButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_media_play));
			Toast.makeText(activity,
					activity.getString(R.string.quran_no_network_tip_content),
					Toast.LENGTH_LONG).show();
			break;
		}

	}
}
