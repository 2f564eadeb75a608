/*
 * Holds the process-wide application instance and starts core services when the process is
 * created. It prepares two bundled databases on a worker thread, then sets a volatile flag that
 * screens poll through isInitialized. It also keeps a static stack of activities, which screens
 * add themselves to and remove themselves from, so that finishAllActivities can close them all at
 * once.
 */
package com.zenlanor.muslim;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryLib;
import com.zenlanor.muslim.bitmapfetcher.ImageFetcher;
import com.zenlanor.muslim.core.AppInitializer;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.notification.NotificationHelper;
import com.zenlanor.muslim.util.AssetRestorer;
import com.zenlanor.muslim.util.FileMd5;
import com.zenlanor.muslim.util.StorageUtils;
import com.zenlanor.muslim.util.ZipUtil;

import java.io.File;
import java.util.Stack;

public class MuslimApplication extends Application {

	/**
	 * Assigned in the constructor, so it is already set when onCreate and the static getters run.
	 */
	static MuslimApplication instance;
	private static Stack<Activity> activityStack;
	
	/**
	 * Volatile so that the setup thread's write is seen on the main thread. It becomes true only
	 * after both database checks finish, and it stays false if that thread throws.
	 */
	static volatile boolean initialized = false;

	public MuslimApplication() {
		instance = this;
	}

	public static MuslimApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.getInstance().init(instance);
		ImageFetcher.initInstance(instance, "iMuslim/imagecache");
		new Thread() {
			public void run() {
				UpgradeAndAuxiliaryLib upAndAuLib = UpgradeAndAuxiliaryLib
						.getInstance();
				if (upAndAuLib != null) {
					upAndAuLib.init(instance);
				}
				// quran_v2.db is extracted only when absent. Any quran_v1.db is deleted first,
				// then the zip is copied out of assets and its first entry is unpacked beside it.
				File file = new File(StorageUtils.ensureTrailingSeparator(getFilesDir()
						.getAbsolutePath()) + "quran_v2.db");
				if (!file.exists()) {
					String dir = StorageUtils.ensureTrailingSeparator(getFilesDir()
							.getAbsolutePath());
					File oldFile = new File(dir + "quran_v1.db");
					if (oldFile.exists()) {
						oldFile.delete();
					}
					AssetRestorer.restoreAssetFile("quran_v2.zip", dir
							+ "quran_v2.zip");
					ZipUtil.extractFirstEntry(dir + "quran_v2.zip", dir
							+ "quran_v2.db");
				}

				// The geography database is restored when it is missing, and also, by deleting and
				// re-extracting it, when its MD5 differs from the expected digest.
				File geographyFile = new File(
						StorageUtils.ensureTrailingSeparator(getFilesDir().getAbsolutePath())
								+ "geography.db");
				if (!geographyFile.exists()) {
					String dir = StorageUtils.ensureTrailingSeparator(getFilesDir()
							.getAbsolutePath());
					AssetRestorer.restoreAssetFile("geography.zip", dir
							+ "geography.zip");
					ZipUtil.extractFirstEntry(dir + "geography.zip", dir
							+ "geography.db");
				} else {
					// Restore the database again if the existing file does not match the expected checksum
					String md5 = FileMd5.md5(geographyFile);
					if (!md5.equalsIgnoreCase("7046B5F15BA7E7A180697629853C0316")) {
						geographyFile.delete();
						String dir = StorageUtils.ensureTrailingSeparator(getFilesDir()
								.getAbsolutePath());
						AssetRestorer.restoreAssetFile("geography.zip", dir
								+ "geography.zip");
						ZipUtil.extractFirstEntry(dir + "geography.zip", dir
								+ "geography.db");
					}
				}
				initialized = true;
			};
		}.start();

	}
	
	public static boolean isInitialized(){
		return initialized;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		MediaModuleManager.getInstance(instance).release("quran");
		Intent intent = new Intent(this, MediaPlayService.class);
		this.stopService(intent);
		NotificationHelper.getInstance(instance).cancelNotification(1000);
		NotificationHelper.getInstance(instance).cancelNotification(2000);
		NotificationHelper.getInstance(instance).cancelNotification(1002);
	}

	/**
	 * The stack is created lazily on the first add, and duplicates are ignored, so each activity
	 * appears at most once.
	 */
	public static void addActivity(Activity actvity) {
		if (activityStack == null)
			activityStack = new Stack<Activity>();
		if (!activityStack.contains(actvity)) {
			activityStack.add(actvity);
		}
	}

	public static void removeActivity(Activity acivity) {
		activityStack.remove(acivity);
	}

	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	/**
	 * Activities are finished by index in the order they were added, using the size read before
	 * the loop; the stack is then cleared.
	 */
	public static void finishAllActivities() {
		if (activityStack != null) {
			int size = activityStack.size();
			for (int i = 0; i < size; i++)
				if (null != activityStack.get(i)) {
					activityStack.get(i).finish();
				}
			activityStack.clear();
		}
	}
}
