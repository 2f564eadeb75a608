/*
 * Coordinates Quran and FM playback on a shared playback service and reports progress to UI
 * callbacks keyed by play type. A single instance, created under a static lock, binds the service
 * through MediaConnection, which fills in service and connected; several playback methods return
 * early while service is null, so the bind must complete first. loadTracks builds the aya playlist
 * that nextTrack, previousTrack and playTrack walk, while currentTrack and state record where
 * playback stands and decide how handleAction treats a play press. Notifications are shown or
 * cancelled alongside each state change, and playTrack asks PrayerAudioManager to stop prayer
 * audio before a Quran track starts.
 */
package com.zenlanor.muslim.mediaplay;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.download.DownloadFile;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.quran.ChapterInfo;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class MediaModuleManager {

	/**
	 * Zero-length array used only as a monitor, shared by getInstance and the callback map
	 * updates.
	 */
	private static final byte[] lock = new byte[0];

	private static MediaModuleManager instance;

	/**
	 * Lazily creates the one instance with the first context passed; later calls ignore their
	 * context argument. Synchronizing on lock keeps two threads from creating two instances.
	 */
	public static MediaModuleManager getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new MediaModuleManager(context);
			}
			return instance;
		}
	}

	private Context context;

	private AudioTrack currentTrack;

	/**
	 * Filled in by MediaConnection when the bind completes and null until then.
	 */
	public MediaPlayService service;
	// Callbacks keyed by play type ("fm" or "quran").
	private HashMap<String, MediaPlayCallback> callbacks;

	private ArrayList<AudioTrack> tracks = new ArrayList<AudioTrack>();

	/**
	 * Package-private so MediaConnection can set it from the binding callbacks.
	 */
	boolean connected = false;
	/**
	 * Set by a Quran stop; the next Quran start (from STOP, or PREPARE when streaming) consumes it
	 * and shows the ticker once.
	 */
	private boolean resumePending = false;


	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Drives handleAction: PAUSE makes a Quran play press resume rather than restart. STOP or
	 * PREPARE lets startPlayback show the one-off ticker.
	 */
	public PlayState state = PlayState.STOP;

	/**
	 * Last FM stream URL, used by startPlayback to find the station title in the resource arrays.
	 */
	private String fmUrl;

	private MediaModuleManager(Context context) {
		this.context = context;
		currentTrack = null;
	}

	/**
	 * Created in the field initializer, so it exists before bindService and release use it; the
	 * same object must be passed to both bind and unbind.
	 */
	private ServiceConnection connection = new MediaConnection(this);

	public final boolean isConnected() {
		return connected;
	}

	public final boolean isServicePlaying() {
		return service == null ? false : service.isPlaying();
	}

	/**
	 * Replaces any callback already registered under key, so each play type has at most one
	 * listener.
	 */
	public final void registerCallback(String key, MediaPlayCallback callback) {
		synchronized (lock) {
			if (callbacks == null) {
				callbacks = new HashMap<String, MediaPlayCallback>();
			}
			if (callbacks.containsKey(key)) {
				callbacks.remove(key);
			}
			callbacks.put(key, callback);
		}
	}

	public final void unregisterCallback(String key) {
		synchronized (lock) {
			if (callbacks != null) {
				callbacks.remove(key);
			}
		}

	}

	/**
	 * Tries an implicit intent on the action string first; if that call throws, it binds again
	 * with an explicit intent naming MediaPlayService. A failure of the second attempt is
	 * swallowed, so callers learn of success only through connected.
	 */
	public final void bindService() {
		boolean result = true;
		try {
			Intent intent = new Intent("com.zenlanor.muslim.MUSIC_ACTION");
			MuslimApplication.getInstance().bindService(intent,
					connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			result = false;
		}
		// Fall back to an explicit intent when the implicit bind fails
		if (!result) {
			try {
				Intent intent2 = new Intent(MuslimApplication.getInstance(),
						MediaPlayService.class);
				MuslimApplication.getInstance().bindService(intent2, connection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Stops the given type and cancels its notification before unbinding. unbindService throws
	 * when the connection is not bound, and that is logged rather than rethrown.
	 */
	public final void release(String type) {
		stopTrack(type, true);
		try {
			MuslimApplication.getInstance().unbindService(connection);
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	/**
	 * Tells the callback for type that a track started, refreshes the notification and sets state
	 * to PLAY. Types other than fm and quran only reach the map lookup.
	 */
	public final void startPlayback(String type) {
		MediaPlayCallback callback = null;
		if (callbacks != null) {
			callback = callbacks.get(type);
		}
		if (type.equals("fm")) {
			if (callback != null)
				callback.onTrackStart(null);
			// The FM title is found by position: if fmUrl matches entry i of quran_fm_url
			// case-insensitively, entry i of quran_fm_contents is used, so the two arrays must
			// stay in the same order. With no match the title stays empty and no notification is
			// shown.
			if (fmUrl != null) {
				String title = "";
				String[] fmUrls = context.getResources().getStringArray(
						R.array.quran_fm_url);
				if (fmUrls != null) {
					int length = fmUrls.length;
					for (int index = 0; index < length; index++) {
						if (fmUrl.equalsIgnoreCase(fmUrls[index])) {
							title = context
									.getResources()
									.getStringArray(R.array.quran_fm_contents)[index];
							break;
						}
					}
				}
				if (!TextUtils.isEmpty(title)) {
					NotificationHelper
							.getInstance(context.getApplicationContext())
							.showFmNotification(title);
				}
			}
			state = PlayState.PLAY;
		} else if (type.equals("quran")) {
			if (callback != null) {
				callback.onTrackStart(currentTrack);
			}
			if (currentTrack != null) {
				// The ticker shows only on the first start after a Quran stop, because stopTrack
				// sets resumePending and this branch clears it. State must also still be STOP or
				// PREPARE, so a start while PAUSE or PLAY skips it.
				if ((state == PlayState.STOP || state == PlayState.PREPARE) && resumePending) {
					resumePending = false;
					String title = context.getString(
							R.string.quran_audio_notify_title_text,
							currentTrack.getSuraName(), currentTrack.getSuraId());
					NotificationHelper
							.getInstance(context.getApplicationContext())
							.showTickerNotification(title);

				}
				NotificationHelper.getInstance(context.getApplicationContext())
						.showQuranNotification(currentTrack);
			}
			state = PlayState.PLAY;
		}
	}

	/**
	 * For quran with a current track, a resume advances through nextTrack, which also plays the
	 * next aya and may stop or wrap the list depending on the cycle setting.
	 */
	public final void resumePlayback(String type) {

		MediaPlayCallback callback = null;
		if (callbacks != null) {
			callback = callbacks.get(type);
		}
		if (type.equals("fm")) {
			if (callback != null)
				callback.onPlayStart();
		} else if (type.equals("quran")) {
			if (callback != null)
				callback.onPlayStart();
			if (currentTrack != null) {
				nextTrack();
			}
		}
	}

	/**
	 * Maps the action names play, next and remove onto playback. For play on quran: if the service
	 * is playing quran it pauses; if it is playing fm or prayer audio, currentTrack replaces it;
	 * if idle with state PAUSE and quran as the service's type it resumes; anything else restarts
	 * currentTrack. Play does nothing while the service is unbound.
	 */
	public final void handleAction(String actionName, String playType) {
		if ("play".equals(actionName)) {
			if (playType.equals("quran")) {
				if (service != null) {
					if (isServicePlaying()) {
						String type = service.getPlayType();
						if (type.equals("fm")) {
							playTrack(currentTrack);
						} else if (type.equals("pray")) {
							playTrack(currentTrack);
						} else if (type.equals("quran")) {
							pausePlayback("quran");
						}
					} else {
						if (state == PlayState.PAUSE) {
							String type = service.getPlayType();
							if (type.equals("quran")) {
								resumeTrack();
							} else {
								playTrack(currentTrack);
							}
						} else {
							playTrack(currentTrack);
						}
					}
				}
			}
		} else if ("next".equals(actionName)) {
			// The notification and onNextTrack fire only if a track came back and the service is
			// still playing, so a null result at the end of the list sends neither.
			AudioTrack track = nextTrack();
			if (track != null && isServicePlaying()) {
				NotificationHelper.getInstance(context.getApplicationContext())
						.showQuranNotification(track);

				if (callbacks != null) {
					MediaPlayCallback callback = callbacks.get("quran");

					if (callback != null) {
						callback.onNextTrack(track);
					}
				}
			}
		} else if ("remove".equals(actionName)) {
			// Remove stops playback only when the service is playing that same type, so dismissing
			// the Quran notification does not cut off FM, and vice versa. The matching
			// notification is cancelled either way.
			if (playType.equals("quran")) {
				if (isServicePlaying()) {
					String type = service.getPlayType();
					if (type.equals("quran")) {
						stopTrack("quran", true);
					}
				}
				NotificationHelper
						.getInstance(context.getApplicationContext())
						.cancelNotification(1000);
			} else if (playType.equals("fm")) {
				if (isServicePlaying()) {
					String type = service.getPlayType();
					if (type.equals("fm")) {
						stopTrack("fm", true);
					}
				}
				NotificationHelper
						.getInstance(context.getApplicationContext())
						.cancelNotification(1002);
			}
		}
	}

	/**
	 * Starts track on the service. FM or prayer audio that is playing is stopped first, and the FM
	 * callback is told to stop. The source is the local file if it exists, otherwise the remote
	 * URL when the network is up. With no file and no network it reports onError(1) and returns
	 * without touching the service. The repeat count comes from quran_audio_play_repeat_rule_value
	 * at the index stored in prefs.
	 */
	public final void playTrack(AudioTrack track) {
		if (service == null || track == null) {
			return;
		}
		if (isServicePlaying()) {
			String type = service.getPlayType();
			if (type.equals("fm")) {
				stopTrack("fm", false);
			} else if (type.equals("pray")) {
				PrayerAudioManager.getInstance(context).stopPrayerAudio();
			}
		}
		MediaPlayCallback callback = null;
		try {
			if (callbacks != null) {
				callback = callbacks.get("fm");
				if (callback != null) {
					callback.onPlayStop();
				}
				callback = callbacks.get("quran");
			}
			// currentTrack is set before the source check, so even a failed offline start moves
			// the playlist position to this track.
			currentTrack = track;
			File file = new File(track.getLocalPath());
			String url = "";
			// Prefer the downloaded file, otherwise stream from the remote URL
			if (file.exists()) {
				url = file.getAbsolutePath();
			} else {
				if (!NetworkUtil2.isNetworkConnected(context)) {
					if (callback != null) {
						callback.onError(1);
						NotificationHelper.getInstance(context
								.getApplicationContext())
								.showQuranNotification(track);
					}
					return;
				} else {
					if (callback != null) {
						callback.onPrepare();
						// state becomes PREPARE only when a Quran callback is registered; without
						// one it stays as it was.
						state = PlayState.PREPARE;
					}
					url = track.getRemoteUrl();
				}
			}
			Logger.logDebugTag("MediaModuleManager", url);
			if (!TextUtils.isEmpty(url)) {
				int index = QuranPrefs.getInstance(
						context.getApplicationContext()).getRepeat();
				int repeat = context.getResources().getIntArray(
						R.array.quran_audio_play_repeat_rule_value)[index];
				service.playQuran(url, repeat);
			}
		} catch (Exception e) {
			Logger.logErrorTag("MediaModuleManager", e.getMessage());
			if (callback != null) {
				callback.onError(0);
			}
		}
	}

	/**
	 * Pauses Quran first when a track is loaded and a Quran callback exists, then tells the FM
	 * callback it is preparing. fmUrl is saved for the later title lookup in startPlayback.
	 */
	public final void playFmStream(String url) {
		if (service == null || TextUtils.isEmpty(url)) {
			return;
		}
		try {
			if (currentTrack != null && callbacks != null) {
				MediaPlayCallback callback = callbacks.get("quran");
				if (callback != null) {
					pausePlayback("quran");
					callback.onPlayPause();
				}
			}
			if (callbacks != null) {
				MediaPlayCallback callback = callbacks.get("fm");
				if (callback != null) {
					callback.onPrepare();
				}
			}
			this.fmUrl = url;
			service.playWithType(url, "fm");
		} catch (Exception e) {
			Logger.logErrorTag("MediaModuleManager", e.getMessage());
		}
	}

	/**
	 * Pausing Quran requires a non-empty playlist; with none, nothing is paused and state is
	 * unchanged. It also removes the download task keyed by the first track of the list. For fm
	 * only the callback is told, and the service is not paused here.
	 */
	public final void pausePlayback(String type) {
		try {
			MediaPlayCallback callback = null;
			if (callbacks != null) {
				callback = callbacks.get(type);
			}
			if (type.equals("quran")) {
				if (tracks != null && tracks.size() > 0) {
					AudioTrack track = tracks.get(0);
					String key = track.getKey();
					DownloadTaskManager.getInstance().removeTask(key);
					Logger.logDebugTag("MediaModuleManager", "remove key" + key);
					service.pausePlayback();
					state = PlayState.PAUSE;
					if (callback != null) {
						callback.onPlayPause();
					}
					// The Quran notification is refreshed only if it is already shown, so a pause
					// does not bring back a dismissed notification.
					if (NotificationHelper.shownIds
							.containsKey(1000)) {
						NotificationHelper.getInstance(
								context.getApplicationContext())
								.showQuranNotification(currentTrack);
					}
				}
			} else if (type.equals("fm")) {
				if (callback != null) {
					callback.onPlayStop();
				}
			}
		} catch (Exception e) {
			Logger.logErrorTag("MediaModuleManager", e.getMessage());
		}
	}

	/**
	 * Resumes currentTrack from the local file when present, else from its remote URL. If neither
	 * network nor file is available it reports onError(1) and leaves state alone. currentTrack
	 * must be non-null; otherwise the NullPointerException is caught and logged.
	 */
	public final void resumeTrack() {
		MediaPlayCallback callback = null;
		try {
			if (callbacks != null) {
				callback = callbacks.get("quran");
			}
			if (!NetworkUtil2.isNetworkConnected(context)
					&& !new File(currentTrack.getLocalPath()).exists()) {
				if (callback != null) {
					callback.onError(1);
				}
			} else {
				if (callbacks != null && callback != null) {
					callback.onPlayResume();
				}
				int repeat = QuranPrefs.getInstance(
						context.getApplicationContext()).getRepeat();
				int times = context.getResources().getIntArray(
						R.array.quran_audio_play_repeat_rule_value)[repeat];
				File file = new File(currentTrack.getLocalPath());
				if (service != null)
					service.resumePlayback(file.exists() ? file.getAbsolutePath() : currentTrack.getRemoteUrl(), times);
				state = PlayState.PLAY;
				NotificationHelper.getInstance(context.getApplicationContext())
						.showQuranNotification(currentTrack);
			}
		} catch (Exception e) {
			Logger.logErrorTag("MediaModuleManager", e.getMessage());
		}

	}

	/**
	 * Advances to and plays the track after currentTrack. At the last index the cycle pref
	 * decides: 0 stops Quran and returns null, 1 wraps to index 0, 2 hands currentTrack to
	 * onTrackChange and returns null, and any other value replays the last track. If currentTrack
	 * is not in the list, the first track is played. Example: with three tracks at index 2 and
	 * cycle 1, index 0 plays.
	 */
	public final AudioTrack nextTrack() {
		AudioTrack track = null;
		// 0: stop at the end, 1: restart the list, 2: notify the callback
		int cycle = QuranPrefs.getInstance(context.getApplicationContext())
				.getCycle();
		if (tracks != null) {
			int count = tracks.size() - 1;
			int index = tracks.indexOf(currentTrack);
			if (index != -1) {
				if (index < count) {
					index += 1;
					track = tracks.get(index);
				} else {
					if (cycle == 0) {
						stopTrack("quran", true);
						return track;
					} else if (cycle == 1) {
						index = 0;
						track = tracks.get(index);
					} else if (cycle == 2) {
						if (callbacks != null) {
							MediaPlayCallback callback = callbacks.get("quran");
							if (callback != null) {
								callback.onTrackChange(currentTrack);
							}
						}
						return track;
					}
				}
				track = tracks.get(index);
				playTrack(track);
			} else {
				if (tracks != null && tracks.size() > 0) {
					track = tracks.get(0);
					playTrack(track);
				}
			}
		}
		return track;
	}

	/**
	 * Plays the track before currentTrack. At index 0, or when currentTrack is not in the list
	 * (indexOf gives -1), it plays the first track. Returns null only for an empty list.
	 */
	public final AudioTrack previousTrack() {
		AudioTrack track = null;
		if (tracks != null && tracks.size() > 0) {
			int index = tracks.indexOf(currentTrack);
			if (index > 0) {
				index -= 1;
				track = tracks.get(index);
			} else {
				track = tracks.get(0);
			}
			playTrack(track);
		}
		return track;
	}

	/**
	 * Stops the service whatever the type, then does the per-type bookkeeping. A quran stop sets
	 * resumePending so the next start shows the ticker, and it removes the download task of the
	 * first track. The notification is cancelled only when asked; playTrack passes false when
	 * switching away from FM.
	 */
	public final void stopTrack(String type, boolean cancelNotification) {
		if (service != null) {
			service.stopPlayback();
		}
		if (type.equals("quran")) {
			resumePending = true;
			state = PlayState.STOP;
			if (callbacks != null) {
				MediaPlayCallback callback = callbacks.get("quran");
				if (callback != null) {
					callback.onPlayStop();
				}
			}
			if (tracks != null && tracks.size() > 0) {
				AudioTrack track = tracks.get(0);
				String key = track.getKey();
				DownloadTaskManager.getInstance().removeTask(key);
				Logger.logDebugTag("MediaModuleManager", "remove key" + key);
			}
			if (cancelNotification) {
				NotificationHelper
						.getInstance(context.getApplicationContext())
						.cancelNotification(1000);
			}
		} else if (type.equals("fm")) {
			state = PlayState.STOP;

			if (callbacks != null) {
				MediaPlayCallback callback = callbacks.get("fm");
				if (callback != null) {
					callback.onPlayStop();
				}
			}
			if (cancelNotification) {
				NotificationHelper
						.getInstance(context.getApplicationContext())
						.cancelNotification(1002);
			}
		}
	}

	/**
	 * Zero-pads to three digits: 7 gives "007", 42 gives "042", 114 gives "114". Values of 1000 or
	 * more come out unpadded and longer.
	 */
	private static String formatIndex(int position) {
		String str = "";
		if (position < 10) {
			str = "00" + position;
		} else if (position < 100) {
			str = "0" + position;
		} else {
			str = String.valueOf(position);
		}
		return str;
	}

	public final void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}

	public final void setFmUrl(String url) {
		this.fmUrl = url;
	}

	public final void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	/**
	 * Replaces the list with one track per aya. The file name is the padded sura number followed
	 * by the padded aya number: sura 2 and aya 5 give "002005.mp3".
	 */
	public final void loadTracks(ArrayList<ChapterInfo> list, String title,
			int suraId) {
		// Clearing in place keeps the list object returned earlier by getTracks, so callers
		// holding it see the new tracks.
		tracks.clear();
		AudioTrack track = null;
		String formattedSura = formatIndex(suraId);
		QuranPrefs quranPrefs = QuranPrefs.getInstance(context
				.getApplicationContext());
		// The reader index selects both the remote folder and the local folder name, with "_v2"
		// appended, so changing the reader points every newly built track at different paths.
		int readerIndex = quranPrefs.getAudioReader();
		String filePathName = context
				.getResources()
				.getStringArray(
						R.array.quran_audio_reader)[readerIndex]
				+ "_v2";
		// The local folder uses the unpadded sura number, e.g. "<audio dir><reader>_v2/2/".
		String filePath = StoragePaths.getAudioDir() + filePathName
				+ File.separator + suraId + File.separator;
		String urlPath = "http://download.media-host.example/download/quran/"
				+ filePathName + File.separator;
		for (ChapterInfo info : list) {
			String formattedAya = formatIndex(info.getAyaNumber());
			String fileName = formattedSura + formattedAya + ".mp3";
			// Each track gets the local file path, the remote URL and the local folder; playTrack
			// and resumeTrack choose between the first two.
			track = new AudioTrack(info.getAyaNumber(), suraId, title, filePath
					+ fileName, urlPath + fileName, filePath);
			tracks.add(track);
		}
	}

	public final ArrayList<AudioTrack> getTracks() {
		return this.tracks;
	}

	public final AudioTrack getCurrentTrack() {
		return currentTrack;
	}

	// Returns the files of the list that are not among the given local paths, or null if none.
	public static ArrayList<DownloadFile> findMissingDownloads(
			ArrayList<ChapterInfo> list, String[] fileNames, int suraId) {
		ArrayList<DownloadFile> dlFiles = null;
		ArrayList<String> files = new ArrayList<String>();
		// Only the last path segment of each local name is kept, so full paths and bare names
		// compare alike: "a/b/002005.mp3" becomes "002005.mp3". fileNames must be non-null.
		int localFilesLength = fileNames.length;
		for (int index = 0; index < localFilesLength; index++) {
			String fileName = fileNames[index];
			String[] fileNameArray = fileName.split("/");
			if (fileNameArray != null) {
				files.add(fileNameArray[fileNameArray.length - 1]);
			}
		}
		// Names are built as in loadTracks: sura 1 and aya 2 give "001002.mp3".
		String formattedSura = formatIndex(suraId);
		int size = list.size();
		if (size > 0) {
			String[] remoteFiles;
			remoteFiles = new String[size];
			for (int index = 0; index < size; index++) {
				ChapterInfo info = list.get(index);
				remoteFiles[index] = formattedSura
						+ formatIndex(info.getAyaNumber());
				remoteFiles[index] += ".mp3";
			}
			ArrayList<String> arrayList = new ArrayList<String>();
			for (int index = 0; index < size; index++) {
				arrayList.add(remoteFiles[index]);
			}
			// Walking backwards lets remove(index) run without shifting the positions still to be
			// checked.
			for (int index = size - 1; index >= 0; index--) {
				if (files.contains(arrayList.get(index))) {
					arrayList.remove(index);
				}
			}
			int count = arrayList.size();
			// An empty input list also yields null, so callers must check for null rather than for
			// an empty list.
			if (count > 0) {
				dlFiles = new ArrayList<DownloadFile>();
				for (int index = 0; index < count; index++) {
					DownloadFile file = new DownloadFile(arrayList.get(index));
					dlFiles.add(file);
				}
			}
		}
		return dlFiles;
	}

	/**
	 * Routes the buffering event to the callback for whatever type the service is now playing. The
	 * service must already be bound, because getPlayType is called on it directly.
	 */
	public final void notifyBufferStart() {
		if (callbacks != null) {
			MediaPlayCallback callback = callbacks.get(service.getPlayType());
			if (callback != null) {
				callback.onBufferStart();
			}
		}
	}

	public final void notifyBufferEnd() {
		if (callbacks != null) {
			MediaPlayCallback callback = callbacks.get(service.getPlayType());
			if (callback != null) {
				callback.onBufferEnd();
			}
		}

	}

}
