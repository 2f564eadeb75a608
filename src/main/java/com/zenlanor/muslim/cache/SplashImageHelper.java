/*
 * Finds the splash-screen description for the first message from MessageCenter and turns it into a
 * SplashInfo. loadSplash reloads the messages and derives a JSON file name from the first item. It
 * loads that file cache-first through JsonCache into the config directory and hands it to
 * parseSplash, which picks an image URL for the screen density. A null result means no message, no
 * JSON or a parse failure.
 */
package com.zenlanor.muslim.cache;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zenlanor.muslim.messagecenter.MessageCenter;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.StoragePaths;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SplashImageHelper {
    public static int MODE_DEFAULT = 0;
    public static int MODE_ALT = 1;
    
    private static SplashImageHelper instance;
    
    private Context context;
    
    private SplashImageHelper(Context context) {
        this.context = context;
    }
    
    public static SplashImageHelper getInstance(Context context) {
        // The first caller's application context is kept for the life of the process; later
        // arguments are ignored.
        if(instance == null) {
            instance = new SplashImageHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    public final SplashInfo loadSplash() {
        MessageCenter.getInstance(context.getApplicationContext()).loadMessages();
        final ArrayList<MessageItem> items = MessageCenter.getMessages();
        if (items.size() > 0) {
            MessageItem msg = items.get(0);
            // Example: id 7 and version "3" give msg_7_3.json, used as both the remote name and
            // the cache file. Because loading is cache-first, only a new id or version leads to a
            // new download.
            final String file = String.format("msg_%s_%s.json", "" + msg.id, msg.version);
            final String dir = StoragePaths.getConfigDir(context);
            JSONObject jsonObj = new JsonCache(context).loadCacheFirst(context, "http://download.vendor.example/download/commends/" + file, dir, file);
            if (jsonObj != null) {
                return parseSplash(jsonObj);
            }
        }
        
        return null;
    }
    
    private SplashInfo parseSplash(JSONObject object) {
        SplashInfo item = new SplashInfo();
        // Any missing or mistyped key stops parsing, and no item is returned.
        try {
            JSONObject app = object.getJSONObject("msg");
            item.id = app.getInt("id");
            item.name = app.getString("name");
            
            DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
            float densityDpi = dm.densityDpi;
            // The initial value is always replaced below. Example: densityDpi 480 or 320 gives
            // url_xh, 240 gives url_h and 160 gives url_m.
            String field = "url_xh";
            // Anything below hdpi gets url_m.
            if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                field = "url_xh";
            } else if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
                field = "url_h";
            } else {
                field = "url_m";
            }
            item.url = "http://download.vendor.example/download/commends/" + app.getString(field);
            
            item.useLogo = app.getBoolean("is_use_logo");
            item.slogan = app.getString("slogan");
            item.sloganColor = app.getString("slogan_color");
            item.dateText = app.getString("date_text");
            item.dateTextColor = app.getString("date_text_color");
        } catch (Exception e) {
            Logger.logDebugTag("SplashImageHelper", e.getMessage());
            return null;
        }
        return item;
    }
}
