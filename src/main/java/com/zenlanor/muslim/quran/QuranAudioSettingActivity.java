/*
 * Shows the Quran audio reciters in a grid and lets the user pick one or fetch a missing one. The
 * first three readers are built in, and each later reader maps to a separate Android package that
 * must be installed. Picking an installed reader stores its grid position in QuranPrefs; if Quran
 * audio is playing, the user must confirm first, because switching stops playback. Picking a
 * missing reader either opens its Play Store page or queues a direct APK download. Download and
 * package-change callbacks find the matching reader by package name and post numbered messages to
 * uiHandler. A background thread posts the reader sizes to uiHandler as message 14.
 */
package com.zenlanor.muslim.quran;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;
import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.cache.JsonCache;
import com.zenlanor.muslim.download.DownloadFile;
import com.zenlanor.muslim.download.DownloadListener;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadTask;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.receiver.PackageChangeDispatcher;
import com.zenlanor.muslim.receiver.PackageChangeListener;
import com.zenlanor.muslim.util.FileSizeFormat;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.util.StoragePaths;
import com.zenlanor.muslim.util.SystemUtils;
import com.zenlanor.muslim.view.AlertBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuranAudioSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DownloadListener,
		PackageChangeListener {

	/**
	 * The position in this list is also the reader index saved in QuranPrefs, so items must keep
	 * the same order as the quran_audio_reader string array.
	 */
	ArrayList<AudioReaderItem> readerItems;

	private GridView readerGrid; // 选项列表

	AudioSettingAdapter readerAdapter;

	AudioSettingHandler uiHandler = new AudioSettingHandler(this);

	private boolean paused = false;

	final int defaultFileSize = 188416;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_setting);

		// Clearing before filling means the list always holds exactly one item per reader name.
		if (readerItems == null) {
			readerItems = new ArrayList<AudioReaderItem>();
		}
		readerItems.clear();

		// Installed package names are gathered once here, so later installs or removals only show
		// through onPackageAdded and onPackageRemoved.
		List<PackageInfo> packageList = getPackageManager()
				.getInstalledPackages(0);
		ArrayList<String> packageNames = new ArrayList<String>();
		int size = packageList.size();
		for (int i = 0; i < size; i++) {
			String packageName = packageList.get(i).packageName;
			Logger.logDebugTag("QuranAudioSetting", packageName);
			if (packageName != null) {
				packageNames.add(packageName);
			}
		}

		String[] allNames = getResources().getStringArray(
				R.array.quran_audio_reader);
		String[] packageNeeds = getResources().getStringArray(
				R.array.quran_recitaer_download);
		int count = allNames.length;
		int index = QuranPrefs.getInstance(getApplicationContext())
				.getAudioReader();
		for (int i = 0; i < count; i++) {
			AudioReaderItem item = new AudioReaderItem(this);
			item.name = allNames[i];
			// Positions 0 to 2 need no package, and their empty fileName never equals a package
			// name. From position 3 on, item i uses packageNeeds[i - 3]; for example, position 5
			// uses packageNeeds[2].
			if (i < 3) {
				item.downloaded = true;
				item.fileName = "";
			} else {
				item.fileName = packageNeeds[i - 3];
				if (packageNames.contains(packageNeeds[i - 3])) {
					item.downloaded = true;
				} else {
					item.downloaded = false;
					// If the saved reader's package is no longer installed, the saved choice falls
					// back to reader 0 before the grid is shown.
					if (index == i) {
						QuranPrefs.getInstance(getApplicationContext())
								.setAudioReader(0);
					}
				}
			}
			readerItems.add(item);
		}

		// Sizes are loaded off the main thread because the JSON cache may fetch over the network.
		// The map posted as message 14 is null when loading fails.
		new Thread() {
			public void run() {
				HashMap<String, Long> sizeMap = loadReaderSizes();
				Message msg = uiHandler.obtainMessage();
				msg.what = 14;
				msg.obj = sizeMap;
				uiHandler.sendMessage(msg);
			};
		}.start();

		ScrollView scrollView = (ScrollView) findViewById(R.id.audio_setting_scroll);
		scrollView.smoothScrollTo(0, 0);

		readerGrid = (GridView) findViewById(R.id.audio_setting_gridview);
		readerAdapter = new AudioSettingAdapter(this);
		readerGrid.setAdapter(readerAdapter);
		readerGrid.setOnItemClickListener(this);
		findViewById(R.id.audio_setting_back).setOnClickListener(this);

		// The package listener stays registered until onDestroy, unlike the download listener, so
		// install and removal events still arrive while the screen is paused.
		PackageChangeDispatcher.getInstance(getApplicationContext())
				.addListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The download listener is added here and removed in onPause, so download callbacks only
		// reach this screen while it is in the foreground.
		DownloadManager.getInstance().addListener(this);
	}

	protected void onPause() {
		super.onPause();
		paused = true;
		DownloadManager.getInstance().removeListener(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps the application-wide dispatcher from holding on to a destroyed
		// activity.
		PackageChangeDispatcher.getInstance(getApplicationContext())
				.removeListener(this);
	}

	/**
	 * Marks the reader whose package is being downloaded with the given
	 * progress and refreshes the list.
	 */
	void updateDownloadProgress(String packageName, int progress) {
		// Only the first reader whose fileName equals the package name is updated. The adapter is
		// refreshed even when no reader matches.
		int size = readerItems.size();
		for (int i = 0; i < size; i++) {
			if (packageName.equals(readerItems.get(i).fileName)) {
				AudioReaderItem item = readerItems.get(i);
				item.progress = progress;
				item.downloadState = AudioDownloadState.DOWNLOADING;
				break;
			}
		}
		readerAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the download sizes of the reader packages, keyed by package name.
	 */
	final HashMap<String, Long> loadReaderSizes() {
		final HashMap<String, Long> sizeMap;
		String url;
		String path;
		String fileName;
		url = "http://cdn.example/download/commends/recitaer.json";
		path = StoragePaths.getConfigDir(this);
		fileName = "recitaer.json";

		JsonCache cache = new JsonCache(this);
		// A null result makes the whole method return null, so callers must handle a missing map.
		JSONObject jsonObject = cache.loadDailyRefresh(this, url, path,
				fileName);
		if (jsonObject == null)
			return null;

		sizeMap = new HashMap<String, Long>();

		// Any parse error, such as a missing "size" in one entry, throws away the whole map rather
		// than skipping that entry.
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("recitaers");
			if (jsonArray == null) {
				return null;
			}

			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String name = object.getString("name");
				long size = object.getLong("size");
				// Entries with empty names are skipped. If a name appears twice, the later size
				// replaces the earlier one.
				if (!TextUtils.isEmpty(name)) {
					sizeMap.put(name, size);
				}
			}
		} catch (Exception e) {
			Logger.logDebugTag("QuranAudioSettingActivity", e.getMessage());
			return null;
		}
		return sizeMap;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		final AudioReaderItem item = readerItems.get(position);
		if (item != null) {
			if (item.downloaded) {
				// Switching readers while Quran audio plays needs confirmation, because the
				// confirm path stops the current track.
				if (MediaModuleManager
						.getInstance(getApplicationContext())
						.isServicePlaying()
						&& MediaModuleManager
								.getInstance(getApplicationContext()).service
								.getPlayType().equals("quran")) {
					// No dialog is shown once the activity is finishing, since its window may
					// already be gone.
					if (!isFinishing()) {
						AlertBuilder alertBuilder = new AlertBuilder(this);
						TextView textView = (TextView) LayoutInflater.from(this)
								.inflate(R.layout.dialog_translation_download_tip, null);
						textView.setText(getString(R.string.quran_reader_change_tip));
						alertBuilder.setTitle(R.string.no_net_title);
						alertBuilder.setCustomView(textView);
						alertBuilder.setCancelable(true);
						alertBuilder.setPositiveButton(
								getString(R.string.ok), 
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										int oldAudioReader = QuranPrefs.getInstance(
												getApplicationContext()).getAudioReader();
										// The previous reader is saved only when the choice really
										// changes, so tapping the current reader leaves the
										// last-reader value alone.
										if (oldAudioReader != position) {
											QuranPrefs.getInstance(
													getApplicationContext()).setAudioReader(position);
											// 保存上一次的选择
											QuranPrefs.getInstance(getApplicationContext()).setLastAudioReader(oldAudioReader);
										}
										readerAdapter.notifyDataSetChanged();
										// Playback is checked again because it may have stopped
										// while the dialog was open.
										if (MediaModuleManager.getInstance(getApplicationContext()).isServicePlaying()
												&& MediaModuleManager.getInstance(getApplicationContext()).service
												.getPlayType().equals("quran")) {
											MediaModuleManager.getInstance(getApplicationContext()).stopTrack("quran", true);
										}
									}
								});
						alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertBuilder.create().show();
					} 

				} else {
					// Same selection update as the confirm path, done at once because no Quran
					// track is playing.
					int oldAudioReader = QuranPrefs.getInstance(
							getApplicationContext()).getAudioReader();
					if (oldAudioReader != position) {
						// 保存上一次的选择
						QuranPrefs.getInstance(getApplicationContext()).setLastAudioReader(oldAudioReader);
						QuranPrefs.getInstance(getApplicationContext())
								.setAudioReader(position);
					}
					readerAdapter.notifyDataSetChanged();
				}
			} else {
				if (NetworkUtil2.isNetworkConnected(getApplicationContext())) {

					int type = ManifestUtil
							.getChannelID(getApplicationContext());

					// The Play Store route is used only when the channel ID is 1001, Google
					// services are installed and a Google account name exists. Every other case
					// downloads the APK directly.
					if (type == 1001
							&& SystemUtils
									.isGoogleServicesInstalled(getApplicationContext())
							&& !TextUtils.isEmpty(SystemUtils
									.getGoogleAccountName(getApplicationContext()))) {

						Logger.logDebugTag("QuranAudioSettingActivity",
								item.fileName);
						// open the reader's package page in the Play Store
						Context context = getApplicationContext();
						// The Play Store launch intent is turned into an ACTION_VIEW of the
						// reader's market page. It is started only if it resolves, so nothing
						// happens when no activity can handle it.
						Intent marketIntent = context.getPackageManager()
								.getLaunchIntentForPackage("com.android.vending");
						if (marketIntent != null) {
							Uri uri = Uri.parse("market://details?id=" + item.fileName);
							marketIntent.setAction(Intent.ACTION_VIEW);
							marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							marketIntent.setData(uri);
							if (marketIntent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
								context.startActivity(marketIntent);
							}
						}

					} else {
						if (NetworkUtil2
								.isNetworkConnected(getApplicationContext())) {

							// Taps on a reader already marked DOWNLOADING do nothing, so the same
							// reader is not queued twice once progress has been reported.
							if (item.downloadState != AudioDownloadState.DOWNLOADING) {
								final long size = item.fileSize;
								if (!isFinishing()) {
									AlertBuilder alertBuilder = new AlertBuilder(this);
									TextView textView = (TextView) LayoutInflater.from(this)
											.inflate(R.layout.dialog_translation_download_tip, null);
									// The size in the prompt comes from the item's fileSize,
									// formatted with scale 0.
									textView.setText(getString(R.string.download_apk_tip, FileSizeFormat.formatSizeWithScale(size, 0)));
									alertBuilder.setTitle(R.string.no_net_title);
									alertBuilder.setCustomView(textView);
									alertBuilder.setCancelable(true);
									alertBuilder.setPositiveButton(
											getString(R.string.ok), 
											new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// The item is read again by position when the user
											// confirms. The downloaded file is named package +
											// ".apk", which is the name the download callbacks
											// match against.
											String fileName = readerItems.get(position).fileName + ".apk";
											long size = readerItems.get(position).fileSize;
											ArrayList<DownloadFile> downloadFiles = new ArrayList<DownloadFile>();
											DownloadFile file = new DownloadFile(
														fileName);
												file.setSize(size);

												downloadFiles.add(file);

												// The recitation folder is created only when storage
												// is available, but the task is queued either way.
												if (StoragePaths.isStorageAvailable()) {
													File downloadFile = new File(
															StoragePaths.getRecitationDir());
													if (!downloadFile.exists()) {
														downloadFile.mkdir();
													}
												}
												// Each task carries the target folder, the base
												// download URL and the list holding this one file.
												DownloadTask downloadTask = new DownloadTask(
														StoragePaths.getRecitationDir(),
														"http://cdn.example/download/recitaer/",
														downloadFiles); 

												DownloadTaskManager.getInstance()
														.addTask(downloadTask);
										}
									});
									alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									alertBuilder.create().show();
								} 
							}
						}

					}
				} else {
					// With no connection, a toast is shown and nothing is queued.
					Toast.makeText(getApplicationContext(),
							getString(R.string.quran_no_network_tip_content),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_setting_back:
			finish();
			break;
		}
	}

	@Override
	public void onPackageRemoved(String packageName) {
		// An empty package name is ignored. Otherwise every reader with that fileName is marked
		// not downloaded.
		if (!TextUtils.isEmpty(packageName)) {
			int index = QuranPrefs.getInstance(getApplicationContext())
					.getAudioReader();
			for (AudioReaderItem item : readerItems) {
				if (packageName.equals(item.fileName)) {
					item.downloaded = false;
					readerAdapter.notifyDataSetChanged();
				}
			}
			// If the removed package belongs to the saved reader, the choice resets to 0 and any
			// Quran track stops. For example, saved index 4 checks packageNeeds[1].
			if (index >= 3
					&& getResources()
							.getStringArray(R.array.quran_recitaer_download)[index - 3]
							.equals(packageName)) {
				readerItems.get(index).downloaded = false;
				QuranPrefs.getInstance(getApplicationContext()).setAudioReader(
						0);
				readerAdapter.notifyDataSetChanged();

				MediaModuleManager manager = MediaModuleManager
						.getInstance(getApplicationContext());
				if (manager.isServicePlaying()
						&& manager.service.getPlayType()
								.equals("quran")) {
					manager.stopTrack("quran", true);
				}
			}
		}
	}

	@Override
	public void onPackageAdded(String packageName) {

		if (!TextUtils.isEmpty(packageName)) {
			int size = readerItems.size();
			// The loop starts at 3 because built-in readers have no package, and it stops at the
			// first match.
			for (int i = 3; i < size; i++) {
				if (readerItems.get(i).fileName.equals(packageName)) {
					readerItems.get(i).downloaded = true;
					readerAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void onProgressChanged(String path, int currentSize, int totalSize) {
		Logger.logDebugTag(
				"QuranAudioSettingActivity",
				"onProgressChanged" + currentSize + "," + totalSize);

		if (!TextUtils.isEmpty(path)) {
			// Only the last path segment is compared; for example, ".../dir/pkg.apk" gives
			// "pkg.apk".
			String[] array = path.split("/");
			if (array != null) {
				String fileName = array[array.length - 1];
				int size = readerItems.size();
				for (int i = 0; i < size; i++) {
					if ((readerItems.get(i).fileName + ".apk").equals(fileName)) {
						// The multiply is done in long so large byte counts don't overflow. For
						// example, 50,000,000 × 100 = 5,000,000,000, which is past the int limit.
						int progress = (int) (currentSize * 100L / totalSize);
						// To reduce UI updates, only multiples of 4 above 1 are posted (4, 8, …
						// 100). Values such as 0, 2 or 3 are dropped.
						if (progress % 4 == 0 && progress > 1) {
							Message msg = uiHandler.obtainMessage();
							msg.what = 13;
							msg.obj = readerItems.get(i).fileName;
							msg.arg1 = progress;
							uiHandler.sendMessage(msg);
						}
						break;
					}
				}
			}
		}
	}

	@Override
	public void onCompleted(String path) {

		if (!TextUtils.isEmpty(path)) {
			String[] array = path.split("/");
			if (array != null) {
				String fileName = array[array.length - 1];
				int size = readerItems.size();
				for (int i = 0; i < size; i++) {
					if ((readerItems.get(i).fileName + ".apk").equals(fileName)) {
						// Message 12 carries the reader position in arg1 and the APK file name in
						// obj.
						Message msg = uiHandler.obtainMessage();
						msg.what = 12;
						msg.arg1 = i;
						msg.obj = fileName;
						uiHandler.sendMessage(msg);
						Logger.logDebugTag("QuranAudioSettingActivity",
								"onCompleted:" + fileName);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onFailed(String path) {
		Logger.logDebugTag("QuranAudioSettingActivity", "onException");
		int size = readerItems.size();
		for (int i = 3; i < size; i++) {
			// The path must contain "/" just before the file name. Readers 0 to 2 are skipped, and
			// the first matching reader's position is posted as message 11.
			if (path != null && path.endsWith("/" + readerItems.get(i).fileName + ".apk")) {
				uiHandler.obtainMessage(11, i, 0).sendToTarget();
				break;
			}
		}
	}
	
	/**
	 * Nine drawable ids: three generic reader images first, then one image named after each
	 * reciter.
	 */
	static final int[] readerIcons = new int[] {
		R.drawable.reader1, 
		R.drawable.reader2, 
		R.drawable.reader3, 
		R.drawable.abdullah_ibn_ali_basfar,
		R.drawable.abdallah_matroud,
		R.drawable.abu_bakr_al_shatri,
		R.drawable.ahmed_nuinaa,
		R.drawable.ali_hajjaj_souissi,
		R.drawable.fares_abbad
	};
	
}
