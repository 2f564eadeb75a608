/*
 * Persists app-wide settings in the private preferences file "config_sharedpref" through one
 * shared instance. Each setter opens an editor, writes a single key and calls commit(), which
 * writes to disk on the calling thread and whose success result is dropped. Each getter reads its
 * key and returns a fixed default when the key was never written.
 */
package com.zenlanor.muslim.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPrefs
{
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context)
    {
        // The application context is used so the cached instance keeps no activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("config_sharedpref", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot build two instances. The context matters only on the
     * first call; later calls ignore it.
     */
    public static synchronized AppPrefs getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public final void setRecitaerTime(long time)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("recitaer_time", time);
        editor.commit();
    }

    public final long getRecitaerTime()
    {
        // An unset value reads as the current time, so it changes on every call until a time is
        // stored.
        return prefs.getLong("recitaer_time", System.currentTimeMillis());
    }

    /**
     * This only ever stores true; nothing in this class clears the flag once it is set.
     */
    public final void setRateUs()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_rate_us", true);
        editor.commit();
    }

    public final boolean isRateUs()
    {
        return prefs.getBoolean("is_rate_us", false);
    }

    public final void setShowRateDlg(String flag)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("show_rate_dlg", flag);
        editor.commit();
    }

    public final String getShowRateDlg()
    {
        return prefs.getString("show_rate_dlg", "");
    }

    public final void setFmPlayingItem(int position)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("fm_playing_item", position);
        editor.commit();
    }

    public final int getFmPlayingItem()
    {
        // -1 means no item has been stored yet.
        return prefs.getInt("fm_playing_item", -1);
    }

    public final void setShowedAdId(String id)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("showed_ad_id", id);
        editor.commit();
    }

    public final String getShowedAdId()
    {
        return prefs.getString("showed_ad_id", "");
    }

    public final void setArrowShowed()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_arrow_showed", true);
        editor.commit();
    }

    public final boolean isArrowShowed()
    {
        return prefs.getBoolean("is_arrow_showed", false);
    }

    public final void setFeatureItem(String order)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("feature_item", order);
        editor.commit();
    }

    public final String getFeatureItem()
    {
        return prefs.getString("feature_item", "");
    }

    public final void setSurveyShown()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_survey_show", true);
        editor.commit();
    }
}
