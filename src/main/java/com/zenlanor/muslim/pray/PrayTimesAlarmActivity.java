/*
 * Lets the user pick and preview the adhan sound for one prayer, whose number arrives in the
 * prayer_times_name extra (default 1); each successful pick is saved under
 * prayer_times_alarmid_<prayer>. The first three entries are built in, while later ones are files
 * fetched into the audio directory's adhan folder through DownloadTaskManager. Download callbacks
 * arrive through DownloadListener and are turned into handler messages that update alarmItems
 * before the list is refreshed. onCreate registers with DownloadManager and binds the audio
 * player; onDestroy stops playback and unregisters from DownloadManager.
 */
package com.zenlanor.muslim.pray;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.download.DownloadFile;
import com.zenlanor.muslim.download.DownloadListener;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadMode;
import com.zenlanor.muslim.download.DownloadTask;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.mediaplay.PrayerAudioManager;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.util.StoragePaths;
import com.zenlanor.muslim.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 祈祷时间闹铃选择界面
 */
public class PrayTimesAlarmActivity extends BaseActivity implements AdapterView.OnItemClickListener, DownloadListener {

	SharedPreferences prefs;
	private ListView alarmListView;
	PrayTimesAlarmAdapter adapter;
	int prayerType;
	/**
	 * 上次点击的位置
	 */
	private int selectedPosition;
	/**
	 * 语音播放
	 */
	private PrayerAudioManager player;
	
	/**
	 * Runs parallel to alarmTypeFiles: entry i holds the download state for file i, and the list
	 * is rebuilt on every resume.
	 */
	ArrayList<PrayTimesAlarmItem> alarmItems;
	
	String[] alarmTypes;
	
	String[] alarmTypeFiles;
	
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pray_times_alarm);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		DownloadManager.getInstance().addListener(this);
		player = PrayerAudioManager.getInstance(this);
		// Drops callbacks left by an earlier screen before binding to the playback service.
		player.clearCallback();
		player.bindService();
		context = this;
		selectedPosition = -1;
		alarmTypes = getResources().getStringArray(R.array.alarm_type);
		alarmTypeFiles = getResources().getStringArray(R.array.alarm_type_files);
		prayerType = getIntent().getIntExtra("prayer_times_name", 1);
		alarmListView = (ListView) this.findViewById(R.id.lv_alarm_pray_times);
		adapter = new PrayTimesAlarmAdapter(this);
		alarmListView.setAdapter(adapter);
		alarmListView.setOnItemClickListener(this);
		setTitle(R.string.prayer_adhan_settings);
		this.initBackButton();
		this.hideRightIcon1();
		this.hideShareIcon();
		this.hideMoreIcon();
		AnalyticsTracker.getInstance().getTracker().trackEvent("ui_action", "view_adhansettings", null, 1);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(alarmItems == null) {
			alarmItems = new ArrayList<PrayTimesAlarmItem>();
		}
		alarmItems.clear();
		for(int i = 0;i<alarmTypeFiles.length;i++){
			PrayTimesAlarmItem item = new PrayTimesAlarmItem(this);
			// A downloadable entry whose file is gone cannot stay selected. If it is the saved
			// choice, the choice falls back to the default: 0 for prayer 2 and 1 for every other
			// prayer. For example, prayer 3 saved as 4 with no file on disk becomes 1.
			if(i>=3 && !isAlarmDownloaded(i)){
				int current = prefs.getInt("prayer_times_alarmid_"+prayerType, 1);
				// Prayer 2 has a different default, so its stored value is read again with 0 as
				// the fallback.
				if(prayerType == 2){
					current = prefs.getInt("prayer_times_alarmid_"+prayerType, 0);
				}
				if(i == current){
					if(prayerType == 2){
						saveAlarmIndex("prayer_times_alarmid_"+prayerType, 0);
					}else{
						saveAlarmIndex("prayer_times_alarmid_"+prayerType, 1);
					}
				}
			}
			item.setDownloaded(false);
			item.setDownloading(false);
			item.setProgress(5);
			alarmItems.add(item);
		}
		adapter.notifyDataSetChanged();
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlaying();
		DownloadManager.getInstance().removeListener(this);
	}
	
	private void stopPlaying() {
		if(player != null) {
			if(player.service == null ? false : player.service.isPlaying()) {
				player.stopPrayerAudio();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0 && player != null) {
			// Tapping the entry that is already playing stops it; any other tap plays the tapped
			// entry, which also saves it as the choice.
			if(player.service != null && player.service.isPlaying()) {
				if(selectedPosition == position) {
					stopPlaying();
				} else {					
					playAlarm(position);
					adapter.notifyDataSetChanged();					
				}
			} else {
				playAlarm(position);
				adapter.notifyDataSetChanged();
			}
			// Recorded after every tap so that the next tap can recognise a repeat of the playing
			// row.
			selectedPosition = position;
		}
	}
	
	private void playAlarm(int index) {
		// Entries 0 to 2 need no file and are saved before they play; downloadable entries are
		// saved only once their file exists and plays.
		if(index == 0){
			saveAlarmIndex("prayer_times_alarmid_"+prayerType,index);
			player.resumeAfterCall();
		}else if(index == 1) {
			saveAlarmIndex("prayer_times_alarmid_"+prayerType,index);
			player.playDefaultSound(this, false);
		}else if(index == 2) {
			saveAlarmIndex("prayer_times_alarmid_"+prayerType, index);
			AssetFileDescriptor path = this.getResources().openRawResourceFd(R.raw.adhan_madina);
			player.playRawAudio(path, false);
		} else if(findDownloadedFile(alarmTypeFiles[index]) == null) {
			String fileName = alarmTypeFiles[index];
			String audioDir = StoragePaths.getAudioDir();
			if(audioDir != null) {
				String adhanDir = audioDir + "adhan" + File.separator;
				File file = new File(adhanDir);
				// Creates the adhan folder so the download task has a directory to write into.
				if(!file.exists()){
					file.mkdirs();
				}
				// 文件不存在，就下载
				if(NetworkUtil2.isNetworkConnected(context)) {
					int fileIndex = indexOfFile(fileName);
					if(fileIndex != -1) {
						// The downloading flag stops repeated taps from queueing the same file
						// again while its task is running.
						if(alarmItems != null && !alarmItems.get(fileIndex).isDownloading()) {
							alarmItems.get(fileIndex).setDownloaded(false);
							alarmItems.get(fileIndex).setDownloading(true);
							Toast.makeText(getApplicationContext(), R.string.prayer_alarm_download_start, Toast.LENGTH_SHORT).show();
							ArrayList<DownloadFile> list = new ArrayList<DownloadFile>();
							list.add(new DownloadFile(fileName));
							DownloadTask task = new DownloadTask(adhanDir, "http://download.app.example/download/quran/adhan", list);	
							task.mode = DownloadMode.MODE_FILE;
							DownloadTaskManager.getInstance().addTask(task);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.upgrade_net_not_connected, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.toast_sd_none, Toast.LENGTH_SHORT).show();
			}
		} else {
			// 播放
			String filePath = StoragePaths.getAudioDir() + "adhan" + File.separator + alarmTypeFiles[index];
			File file = new File(filePath);
			if (file.exists()) {
				saveAlarmIndex("prayer_times_alarmid_"+prayerType, index);
				player.playPrayerAudio(filePath, false);
			}
		}
	}
	
	/**
	 * Lists files starting with "adhan" in the adhan folder and compares names without regard to
	 * case; returns null when the folder is empty, unreadable or has no match.
	 */
	private static String findDownloadedFile(String fileName) {
		String adhanDir = StoragePaths.getAudioDir() + "adhan" + File.separator;
		File[] files = StorageUtils.listFilesWithPrefix(adhanDir, "adhan");
		if(files != null && files.length != 0) {
			for(int i = 0;i<files.length;i++) {
				if(fileName.equalsIgnoreCase(files[i].getName())) {
					return files[i].getName();
				}
			}
		}
		return null;
	}
	
	private void saveAlarmIndex(String key, int index) {
		prefs.edit().putInt(key, index).commit();
	}
	
	/**
	 * Checks the exact path built from the file name, unlike findDownloadedFile, which matches
	 * names without regard to case.
	 */
	boolean isAlarmDownloaded(int index) {
		String filePath = StoragePaths.getAudioDir() + "adhan" + File.separator + alarmTypeFiles[index];
		File file = new File(filePath);
		if(file!=null && file.exists()){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public final void onProgressChanged(String name, int progress, int finalProgress) {
		// The check on finalProgress avoids dividing by zero when the total size is unknown.
		if (finalProgress > 0) {
			int percent = progress * 100/finalProgress;
			// Only percentages that are multiples of 4 and above 5 are posted, to limit messages:
			// 30 of 250 gives 12 and is sent, while 25 of 250 gives 10 and is dropped.
			if(percent%4==0 && percent>5) {
				Message message = Message.obtain();
				message.what = 3;
				message.obj = name;
				message.arg1 = percent;
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public final void onFailed(String name) {
		// Each download callback is posted to the handler rather than handled here; what is 1 for
		// completed, 2 for failed and 3 for progress.
		Message message = Message.obtain();
		message.what = 2;
		message.obj = name;
		handler.sendMessage(message);
	}

	@Override
	public final void onCompleted(String name) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = name;
		handler.sendMessage(message);
	}
	
	/**
	 * Returns the alarm index whose file name equals name, ignoring case, or -1 for an empty name
	 * or no match.
	 */
	private int indexOfFile(String name) {
		if(!TextUtils.isEmpty(name)) {
			for(int i =0;i<alarmTypeFiles.length;i++) {
				if(name.equalsIgnoreCase(alarmTypeFiles[i])) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}
	
	/**
	 * 按路径中的文件名查找对应的闹铃序号
	 */
	private int indexOfPath(String path) {
		// Takes the text after the last separator, so a/b/file.mp3 gives file.mp3; a name with no
		// separator is used whole, because lastIndexOf returns -1.
		if(!TextUtils.isEmpty(path)) {
			String name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
			for(int i =0;i<alarmTypeFiles.length;i++) {
				if(name.equalsIgnoreCase(alarmTypeFiles[i])) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Created on the thread that constructs the activity, so alarmItems and the list are changed
	 * on that thread's looper.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int index = indexOfPath((String) msg.obj);
				if(index != -1) {
					alarmItems.get(index).setDownloaded(true);
					alarmItems.get(index).setDownloading(false);
				}
				Toast.makeText(getApplicationContext(), context.getString(R.string.toast_download_succ), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				index = indexOfPath((String) msg.obj);
				if(index != -1) {
					alarmItems.get(index).setDownloaded(false);
					alarmItems.get(index).setDownloading(false);
				}
				Toast.makeText(getApplicationContext(), context.getString(R.string.toast_download_failure), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				index = indexOfPath((String) msg.obj);
				int percent = msg.arg1;
				if(index != -1) {
					alarmItems.get(index).setDownloaded(false);
					alarmItems.get(index).setDownloading(true);
					alarmItems.get(index).setProgress(percent);
				}
				break;
			// Unknown codes return before the list refresh below.
			default:
				return;
			}
			// Every handled message refreshes the list so that progress and download state show at
			// once.
			adapter.notifyDataSetChanged();
		};
	};
}
