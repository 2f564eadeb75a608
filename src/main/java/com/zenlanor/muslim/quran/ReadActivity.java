package com.zenlanor.muslim.quran;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.database.QuranDatabase;
import com.zenlanor.muslim.download.DownloadFile;
import com.zenlanor.muslim.download.DownloadMode;
import com.zenlanor.muslim.download.DownloadTask;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.mediaplay.AudioTrack;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.mediaplay.MediaPlayCallback;
import com.zenlanor.muslim.mediaplay.PlayState;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Reading screen of one sura (intent extras suraId, ayaId, suraName), opened at ayaId. Row 0 is the
 * basmala (aya 0) except in suras 1 and 9. It plays the sura through MediaModuleManager, toggles
 * a bookmark on a long press and keeps the place read as "last read". Work off the UI thread and
 * the player's callbacks reach the screen as ReadHandler messages.
 */
public class ReadActivity extends BaseActivity implements MediaPlayCallback,
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	ArrayList<ChapterInfo> ayaItems = new ArrayList<ChapterInfo>();
	int currentSura;
	String suraName;
	float arabicFontSize;
	float translationFontSize;
	float lastFontSize;
	FontManager fontHelper;
	ImageView playButton;
	boolean paused;
	boolean autoPlayNext;
	boolean shouldPlay;
	ReadAdapter adapter;
	ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
	MediaModuleManager mediaManager;
	ListView listView;
	/** Row highlighted and played first. */
	int playPosition;
	/** Row at the top of the screen, kept as last read. */
	int readPosition;
	ReadHandler handler = new ReadHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);
		initBackButton();
		hideRightIcon1();
		if (QuranPrefs.getInstance(getApplicationContext()).isScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		fontHelper = FontManager.getInstance(getApplicationContext());
		mediaManager = MediaModuleManager.getInstance(getApplicationContext());
		mediaManager.registerCallback("quran", this);
		mediaManager.bindService();
		playButton = (ImageView) findViewById(R.id.read_play_iv);
		playButton.setOnClickListener(this);
		findViewById(R.id.read_previous_btn).setOnClickListener(this);
		findViewById(R.id.read_next_btn).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.read_listview);
		adapter = new ReadAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		openIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openIntent(intent);
	}

	private void openIntent(Intent intent) {
		suraName = intent.getStringExtra("suraName");
		loadSuraAt(intent.getIntExtra("suraId", 1), intent.getIntExtra("ayaId", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (!ayaItems.isEmpty()) {
			prepareAyaList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// Only a laid-out list knows its first visible row.
		if (listView.getChildCount() > 0) {
			readPosition = listView.getFirstVisiblePosition();
		}
		updateBookmarkState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaManager.unregisterCallback("quran");
	}

	static boolean isBookmarked(ReadActivity activity, int aya) {
		if (activity.bookmarks != null) {
			for (Bookmark bookmark : activity.bookmarks) {
				if (bookmark.getSura() == activity.currentSura && bookmark.getVerse() == aya) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the sura's verses (with the basmala row) and the bookmarks off the UI thread: what=11
	 * brings the bookmarks, then what=0 the verses with arg1 = the row of the aya playing and
	 * arg2 = the row of the aya to show.
	 */
	void loadSuraAt(final int sura, final int aya) {
		currentSura = sura;
		playPosition = 0;
		new Thread() {
			@Override
			public void run() {
				QuranDatabase db = QuranDatabase.getInstance();
				ArrayList<Sura> chapters = db.getChapters();
				if (chapters != null && sura <= chapters.size()) {
					suraName = chapters.get(sura - 1).getTranslationName();
				}
				ArrayList<ChapterInfo> verses = db.getVerses(sura);
				if (sura != 1 && sura != 9) {
					verses.add(0, new ChapterInfo(0, null, null));
				}
				handler.sendMessage(handler.obtainMessage(11, db.getBookmarks()));
				Message message = handler.obtainMessage(0, verses);
				message.arg1 = positionOf(verses, mediaManager.getCurrentTrack());
				message.arg2 = rowOf(verses, aya);
				handler.sendMessage(message);
			}
		}.start();
	}

	private int positionOf(ArrayList<ChapterInfo> verses, AudioTrack track) {
		return track != null && track.getSuraId() == currentSura ? rowOf(verses, track.getAyaId()) : 0;
	}

	private static int rowOf(ArrayList<ChapterInfo> verses, int aya) {
		for (int i = 0; i < verses.size(); i++) {
			if (verses.get(i).getAyaNumber() == aya) {
				return i;
			}
		}
		return 0;
	}

	void prepareAyaList() {
		((TextView) findViewById(R.id.title_tv)).setText(suraName);
	}

	void refreshAya(int position) {
		readPosition = position;
		listView.setSelection(position);
	}

	void scrollToAya(int position) {
		listView.setSelection(position);
	}

	/**
	 * Keeps the row at the top of the screen as the last read place.
	 */
	void updateBookmarkState() {
		if (readPosition < ayaItems.size()) {
			QuranPrefs prefs = QuranPrefs.getInstance(getApplicationContext());
			prefs.setLastReadSura(currentSura);
			prefs.setLastReadAya(Math.max(1, ayaItems.get(readPosition).getAyaNumber()));
			prefs.setLastScrollPosition(readPosition);
		}
	}

	/**
	 * Highlights the row at position, the one played.
	 */
	void playFromPosition(int position) {
		playPosition = position;
		for (int i = 0; i < ayaItems.size(); i++) {
			ayaItems.get(i).setSelected(i == position);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * @return whether this sura is being recited now, so the screen picks it up.
	 */
	boolean isPlayingThisSura() {
		AudioTrack track = mediaManager.getCurrentTrack();
		return mediaManager.isServicePlaying() && mediaManager.service.getPlayType().equals("quran")
				&& track != null && track.getSuraId() == currentSura;
	}

	void updatePlayControls() {
		findViewById(R.id.media_loading_bar).setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.ic_media_pause);
	}

	/**
	 * Makes this sura's verses the player's track list.
	 */
	void startAutoPlay() {
		autoPlayNext = false;
		mediaManager.registerCallback("quran", this);
		mediaManager.loadTracks(ayaItems, suraName, currentSura);
	}

	/**
	 * Starts the download of the verses not on the device (when it has storage and a network),
	 * and says whether there is a track to play.
	 */
	void checkAudioFiles() {
		ArrayList<AudioTrack> tracks = mediaManager.getTracks();
		shouldPlay = !tracks.isEmpty();
		if (shouldPlay && StoragePaths.getAudioDir() != null && NetworkUtil2.isNetworkConnected(this)) {
			File dir = new File(tracks.get(0).getKey());
			dir.mkdirs();
			String[] names = dir.list();
			ArrayList<DownloadFile> missing = MediaModuleManager.findMissingDownloads(ayaItems,
					names == null ? new String[0] : names, currentSura);
			if (missing != null) {
				String url = tracks.get(0).getRemoteUrl();
				DownloadTask task = new DownloadTask(tracks.get(0).getKey(),
						url.substring(0, url.lastIndexOf('/') + 1), missing);
				task.mode = DownloadMode.MODE_DIR;
				DownloadTaskManager.getInstance().addTask(task);
			}
		}
	}

	void playCurrent() {
		shouldPlay = false;
		ArrayList<AudioTrack> tracks = mediaManager.getTracks();
		mediaManager.playTrack(tracks.get(playPosition < tracks.size() ? playPosition : 0));
	}

	void resetPlayback() {
		mediaManager.stopTrack("quran", true);
		findViewById(R.id.media_loading_bar).setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		AudioTrack track = mediaManager.getCurrentTrack();
		boolean thisSura = track != null && track.getSuraId() == currentSura;
		switch (v.getId()) {
		case R.id.read_play_iv:
			if (isPlayingThisSura()) {
				mediaManager.pausePlayback("quran");
			} else if (thisSura && mediaManager.state == PlayState.PAUSE) {
				mediaManager.resumeTrack();
			} else {
				startAutoPlay();
				checkAudioFiles();
				if (shouldPlay)
					playCurrent();
			}
			break;
		case R.id.read_next_btn:
			if (thisSura)
				mediaManager.nextTrack();
			break;
		case R.id.read_previous_btn:
			if (thisSura)
				mediaManager.previousTrack();
			break;
		}
	}

	/**
	 * Adds a bookmark on the aya, or removes the one it has.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int aya = ayaItems.get(position).getAyaNumber();
		if (aya == 0) {
			return false;
		}
		if (bookmarks == null) {
			bookmarks = new ArrayList<Bookmark>();
		}
		if (isBookmarked(this, aya)) {
			// deleteBookmark queues the delete of that row.
			QuranDatabase.getInstance().deleteBookmark(currentSura, aya);
			for (int i = bookmarks.size() - 1; i >= 0; i--) {
				if (bookmarks.get(i).getSura() == currentSura && bookmarks.get(i).getVerse() == aya) {
					bookmarks.remove(i);
				}
			}
		} else {
			QuranDatabase.getInstance().insertBookmark(currentSura, aya);
			bookmarks.add(new Bookmark(currentSura, aya));
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	void resetFontSize() {
		lastFontSize = arabicFontSize;
	}

	/**
	 * The large text size: the layout's sizes enlarged by a third.
	 */
	void applyFontSize() {
		arabicFontSize = lastFontSize * 4 / 3;
		translationFontSize = translationFontSize * 4 / 3;
	}

	private void sendTrackMessage(int what, AudioTrack track) {
		if (track != null && track.getSuraId() == currentSura) {
			Message message = handler.obtainMessage(what);
			message.arg1 = positionOf(ayaItems, track);
			handler.sendMessage(message);
		}
	}

	@Override
	public void onTrackStart(AudioTrack track) {
		sendTrackMessage(1, track);
	}

	@Override
	public void onError(int errorType) {
		// 1: offline with the verse not on the device.
		handler.sendEmptyMessage(errorType == 1 ? 10 : 4);
	}

	@Override
	public void onPlayStop() {
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onPlayResume() {
		handler.sendEmptyMessage(3);
	}

	/**
	 * The sura ended with the cycle rule "next sura": the next one is loaded and played.
	 */
	@Override
	public void onTrackChange(AudioTrack track) {
		if (currentSura < 114) {
			autoPlayNext = true;
			Message message = handler.obtainMessage(9);
			message.arg1 = currentSura;
			handler.sendMessage(message);
		} else {
			mediaManager.stopTrack("quran", true);
		}
	}

	@Override
	public void onNextTrack(AudioTrack track) {
		sendTrackMessage(7, track);
	}

	@Override
	public void onPrepare() {
		handler.sendEmptyMessage(5);
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlayPause() {
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onBufferStart() {
	}

	@Override
	public void onBufferEnd() {
	}
}
