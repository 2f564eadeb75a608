/*
 * Maps each prayer's stored adhan choice to a playable sound, and clears choices whose downloaded
 * file has gone missing. One shared instance reads the default shared preferences under the key
 * "prayer_times_alarmid_" plus the prayer type. It also reads the alarm_type_files string array,
 * whose index is the stored choice. Choices 0 to 2 never need a file; a higher index names a file
 * in the adhan folder of the audio directory, and that file's existence is checked on every call.
 * Prayer type 2 defaults to choice 0 when nothing is stored; every other type defaults to 1.
 */
package com.zenlanor.muslim.pray;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.util.StoragePaths;

import java.io.File;

public final class AdhanSettings
{
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Created on the first getInstance call and then kept, so the context passed to any later call
	 * is ignored.
	 */
	private static AdhanSettings instance;
	
	/**
	 * Indexed by the stored choice; only entries from index 3 up are treated as downloadable file
	 * names.
	 */
	private String[] adhanFileNames;
	
	public static AdhanSettings getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AdhanSettings(context);
		}
		return instance;
	}
	
	private AdhanSettings(Context applicationContext)
	{
		this.context = applicationContext;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		this.adhanFileNames = this.context.getResources().getStringArray(R.array.alarm_type_files);
	}
	
	/**
	 * Reset the selected adhan id to its default value if the selected adhan is not downloaded
	 * @param prayerType The prayer type which need to check
	 */
	public final void resetMissingAdhanSelections(int prayerType)
	{
		// Prayer type 0 and negative types are never checked. Example: type 2 stored as 4 with
		// file 4 absent is reset to 0, while type 1 stored as 4 is reset to 1.
		if (prayerType > 0)
		{
			for (int i = 0; i < this.adhanFileNames.length; i++)
			{
				if (i >= 3 && !isAdhanDownloaded(i))
				{
					int selected = preferences.getInt("prayer_times_alarmid_" + prayerType, 1);
					if (prayerType == 2)
					{
						selected = preferences.getInt("prayer_times_alarmid_" + prayerType, 0);
					}
					// Only the missing index that matches the stored choice triggers a reset, so
					// other missing files leave the preference alone.
					if (i == selected)
					{
						if (prayerType == 2)
						{
							saveInt("prayer_times_alarmid_" + prayerType, 0);
						} 
						else
						{
							saveInt("prayer_times_alarmid_" + prayerType, 1);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Check adhan by index
	 * @param index Index into the adhan file list
	 * @return True if adhan file exist
	 */
	private boolean isAdhanDownloaded(int index)
	{
		// The audio directory is joined to "adhan" with no separator added between them.
		String destPath = StoragePaths.getAudioDir() + "adhan" + File.separator + this.adhanFileNames[index];
		File f = new File(destPath);
		return f.exists();
	}

	
	private void saveInt(String key, int value)
	{
		// commit writes synchronously, so the reset is stored before this method returns.
		preferences.edit().putInt(key, value).commit();
	}
	
	public static Uri getMadinaAdhanUri()
	{
		// The raw resource id is looked up by name at runtime and placed in an android.resource
		// URI as a number.
		int madinaId = MuslimApplication.getInstance().getResources().getIdentifier("adhan_madina", "raw", MuslimApplication.getInstance().getPackageName());
		return Uri.parse("android.resource://" + MuslimApplication.getInstance().getPackageName() + "/" + madinaId);
	}
	
	/*
	 * 0:no sound; 1:default; 2:madina; others:downloaded adhan files
	 */
	public Uri getAdhanUri(int prayerType)
	{
		// Stays null for choice 0, a negative prayer type, or a chosen file that no longer exists,
		// so callers must handle a null sound. Example: choice 5 with its file deleted returns
		// null.
		Uri alert = null;
		if (prayerType >= 0)
		{
			int selected = preferences.getInt("prayer_times_alarmid_" + prayerType, 1);
			if(prayerType == 2){
				selected = preferences.getInt("prayer_times_alarmid_" + prayerType, 0);
			}

			if (selected != 0)
			{
				if (selected == 1)
				{
					alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				} 
				else if (selected == 2)
				{
					alert = getMadinaAdhanUri();
				}
				else if(isAdhanDownloaded(selected))
				{
					alert = Uri.parse("file:///" + StoragePaths.getAudioDir() + "adhan" + File.separator + adhanFileNames[selected]);
				}
			}
		}
		return alert;
	}
	
}
