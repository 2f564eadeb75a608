/*
 * Stores app settings as key-value pairs in the private shared-preferences file
 * default_setting_preference, written with a synchronous commit. Upgrade prompts pair a stored
 * version code with a flag or an ignore count. The getters honour that flag or count only when the
 * caller's version code matches the stored one.
 */
package com.zenlanor.muslim.util;

import android.content.Context;

import com.zenlanor.muslim.MuslimApplication;

public final class PrefsStore {
	
	/**
	 * Taken once when the class is initialised; every read and write goes through it.
	 */
	private static Context appContext = MuslimApplication.getInstance();
	
	private static void setLong(String key, long value) {
		
		appContext.getSharedPreferences("default_setting_preference", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	 	
	}
	
	private static long getLong(String key) {
		
		// Missing keys read as 0, so a version code of 0 matches when nothing has been saved yet.
		return appContext.getSharedPreferences("default_setting_preference", Context.MODE_PRIVATE).getLong(key, 0L);
		
	}
	
	private static void setBoolean(String key, boolean value) {
		
		appContext.getSharedPreferences("default_setting_preference", Context.MODE_PRIVATE)
		.edit().putBoolean(key, value).commit();
		
	}
	
	private static boolean getBoolean(String key, boolean defaultValue) {
		
		return appContext.getSharedPreferences("default_setting_preference", Context.MODE_PRIVATE)
		.getBoolean(key, defaultValue);
		
	}
	
	/**
	 * 保存某版本的升级提示设置
	 * 
	 * @param versionCode
	 * @param alert
	 */
	public static void setUpgradeAlert(long versionCode, boolean alert) {
		
		setLong("is_alert_upgrade_versioncode", versionCode);
		setBoolean("is_alert_upgrade", alert);
		
	}
	
	/**
	 * Alert未设置 或者版本更新,需要更新
	 * 
	 * @param versionCode
	 */
	public static boolean isUpgradeAlertNeeded(long versionCode) {
		
		long savedVersionCode = getLong("is_alert_upgrade_versioncode");
		// A different version, or none saved, means a prompt is due; for a matching version the
		// saved flag decides, defaulting to true. After setUpgradeAlert(12, false), version 12
		// gives false and version 13 gives true.
		if (savedVersionCode != versionCode) {
			
			return true;
		}
		
		return getBoolean("is_alert_upgrade", true);
		
	}
	
	/**
	 * 设置更新被忽略
	 * 
	 * @param versionCode
	 * @param time
	 */
	public static void setUpgradeIgnore(long versionCode, int time) {
		
		setLong("alert_upgrade_ignore_versioncode", versionCode);
		appContext.getSharedPreferences("default_setting_preference", Context.MODE_PRIVATE)
		.edit().putInt("alert_upgrade_ignore_time", time).commit();;
		
	}
	
	/**
	 * 获得已经忽略的次数
	 * 
	 * @return
	 */
	public static int getUpgradeIgnoreTime(long versionCode) {
		
		long ignoredVersionCode = getLong("alert_upgrade_ignore_versioncode");
		// The count belongs only to the stored version: any other version gives 0, and a matching
		// version with no saved count gives 1.
		if (ignoredVersionCode == versionCode) {
			
			return appContext.getSharedPreferences("default_setting_preference", Context.MODE_PRIVATE)
			.getInt("alert_upgrade_ignore_time", 1);
		}
		
		return 0;
		
	}
	
	public static boolean isManualLocation() {
		
		return getBoolean("is_manual_location", false);
		
	}
	
	public static void setManualLocation() {
		
		// This class only ever writes true to this key.
		setBoolean("is_manual_location", true);
		
	}

	public static String getUuid(){
		// Returns an empty string until setUuid has stored a value.
		return appContext.getSharedPreferences("default_setting_preference", Context.MODE_PRIVATE)
				.getString("uuid_key", "");
	}

	public static void setUuid(String uuid) {
		appContext.getSharedPreferences("default_setting_preference", Context.MODE_PRIVATE)
				.edit().putString("uuid_key", uuid).commit();
	}
}
