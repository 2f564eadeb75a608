/*
 * Persists Quran reading and audio settings in the private preferences file "quran_sharedpref"
 * through a lazily created, process-wide instance. Setters write one key and call commit()
 * synchronously, ignoring its result. Getters return a per-key default when nothing is stored,
 * such as "quran_simple" for the Arabic table or 3 for the font index. markFlag and isFlag let
 * callers keep arbitrary boolean flags in the same file.
 */
package com.zenlanor.muslim.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class QuranPrefs
{
    private static QuranPrefs instance;
    private final SharedPreferences prefs;

    private QuranPrefs(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences("quran_sharedpref", Context.MODE_PRIVATE);
    }

    /**
     * Lazy creation is synchronized. A context passed after the first call is ignored, and the
     * application context is kept so no activity is retained.
     */
    public static synchronized QuranPrefs getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new QuranPrefs(context);
        }
        return instance;
    }

    public final void setReadPagePauseTimes(int times)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("quran_read_page_pause_times", times);
        editor.commit();
    }

    public final int getReadPagePauseTimes()
    {
        return prefs.getInt("quran_read_page_pause_times", 0);
    }

    public final void setLastReadSura(int num)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("quran_reading_last_position_sura", num);
        editor.commit();
    }

    /**
     * Sura and aya are kept under two keys written by separate commits. Both default to 0 when
     * unset.
     */
    public final int getLastReadSura()
    {
        return prefs.getInt("quran_reading_last_position_sura", 0);
    }

    public final void setLastReadAya(int num)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("quran_reading_last_position_aya", num);
        editor.commit();
    }

    public final int getLastReadAya()
    {
        return prefs.getInt("quran_reading_last_position_aya", 0);
    }

    public final void setLastScrollPosition(int position)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("quran_reading_last_position_scroll", position);
        editor.commit();
    }

    public final int getLastScrollPosition()
    {
        // Unlike the other position values, the scroll position defaults to 1, not 0.
        return prefs.getInt("quran_reading_last_position_scroll", 1);
    }

    public final void setTranslationLanguage(String name)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Saved values are read back under this exact key string. Changing it here or in the
        // getter makes values that are already stored unreachable.
        editor.putString("translation_launage", name);
        editor.commit();
    }

    public final String getTranslationLanguage()
    {
        return prefs.getString("translation_launage", "");
    }

    public final void setAudioReader(int num)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("quran_audio_reader", num);
        editor.commit();
    }

    public final int getAudioReader()
    {
        return prefs.getInt("quran_audio_reader", 0);
    }

    public final void setLastAudioReader(int num)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("quran_audio_reader_last", num);
        editor.commit();
    }

    public final int getLastAudioReader()
    {
        return prefs.getInt("quran_audio_reader_last", 0);
    }

    public final void setArabicTable(String table)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("arabic_table", table);
        editor.commit();
    }

    public final String getArabicTable()
    {
        return prefs.getString("arabic_table", "quran_simple");
    }

    public final void setFontSize(int fontSize)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("font_size", fontSize);
        editor.commit();
    }

    public final int getFontSize()
    {
        // A stored size of 0 is also the unset default, so a caller cannot tell "never set" from
        // an explicit 0.
        return prefs.getInt("font_size", 0);
    }

    public final void setFontSelectedIndex(int fontSelectedIndex)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("font_selected_index", fontSelectedIndex);
        editor.commit();
    }

    public final int getFontSelectedIndex()
    {
        return prefs.getInt("font_selected_index", 3);
    }

    public final void setAutoScroll(boolean autoScroll)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // As with the other keys, this string must match the one in isAutoScroll, which returns
        // true when the key is unset.
        editor.putBoolean("auto_scoll", autoScroll);
        editor.commit();
    }

    public final boolean isAutoScroll()
    {
        return prefs.getBoolean("auto_scoll", true);
    }

    public final void setScreenOn(boolean screenOn)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("screen_on", screenOn);
        editor.commit();
    }

    public final boolean isScreenOn()
    {
        // Both isAutoScroll and isScreenOn default to true, so these settings start enabled.
        return prefs.getBoolean("screen_on", true);
    }

    public final void setCycle(int cycle)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cycle", cycle);
        editor.commit();
    }

    public final int getCycle()
    {
        // Defaults to 2 when unset, while the repeat value defaults to 0.
        return prefs.getInt("cycle", 2);
    }

    public final void setRepeat(int repeat)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("repate", repeat);
        editor.commit();
    }

    public final int getRepeat()
    {
        return prefs.getInt("repate", 0);
    }

    /**
     * The flag name is used directly as a key in the same file as the fixed keys above. A name
     * such as "cycle" would store a boolean there and make getCycle's getInt throw
     * ClassCastException, so flag names must not match those keys.
     */
    public final void markFlag(String flag)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, true);
        editor.commit();
    }

    public final boolean isFlag(String flag)
    {
        // A flag that was never marked reads as false. This class has no way to unset a flag.
        return prefs.getBoolean(flag, false);
    }
}
