/*
 * Loads a JSON object from a URL through a file cache, under three policies: network first, cache
 * first, or a network refresh at most once a day. The loaders check reachability with the context
 * passed in. They combine fetchAndSave, which downloads, parses and writes the raw text to the
 * cache file, with readJsonFile, which parses a stored file. An empty cacheDir skips the cache and
 * calls fetchJson directly. Network, parse and disk failures are all swallowed and end as null.
 */
package com.zenlanor.muslim.cache;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.util.NetworkUtil2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class JsonCache {
    private static final String TAG = JsonCache.class.getSimpleName();
    
    /**
     * Passed to every httpGet call here; it is static, so a change applies to all instances.
     */
    public static int timeout = 1500;
    private Context context;
    
    public JsonCache(final Context context) {
        this.context = context.getApplicationContext();
    }
    
    // 先网络
    public final JSONObject loadNetworkFirst(final Context ctx, final String url, final String cacheDir, final String fileName) {
        // Downloads first and falls back to the cache, then downloads once more if the cache is
        // missing or unreadable. Example: online, an unparsable response and no cache file give
        // two requests and a null result.
        JSONObject ret = null;
        // Without a cache directory nothing is stored.
        if (TextUtils.isEmpty(cacheDir)) {
            ret = fetchJson(url);
            return ret;
        }
        
        if (fileName == null) {
            return ret;
        }
        
        final File cacheFile = new File(cacheDir, fileName);
        if (NetworkUtil2.isNetworkConnected(ctx)) {
            ret = fetchAndSave(url, cacheDir, cacheFile);
        }
        
        if (ret == null) {
            ret = readJsonFile(cacheFile);
            if (ret == null && NetworkUtil2.isNetworkConnected(ctx)) {
                ret = fetchAndSave(url, cacheDir, cacheFile);
            }
        }
        return ret;
    }
    
    // 先缓存
    public final JSONObject loadCacheFirst(final Context ctx, final String url, final String cacheDir, final String fileName) {
        // The network is used only on a cache miss, so a file that parses is never refreshed here.
        JSONObject ret = null;
        if (TextUtils.isEmpty(cacheDir)) {
            ret = fetchJson(url);
            return ret;
        }
        
        if (fileName == null) {
            return ret;
        }
        
        final File cacheFile = new File(cacheDir, fileName);
        ret = readJsonFile(cacheFile);
        if (ret == null && NetworkUtil2.isNetworkConnected(ctx)) {
            ret = fetchAndSave(url, cacheDir, cacheFile);
        }
        return ret;
    }
    
    /**
     * 每天一次
     */
    public final JSONObject loadDailyRefresh(final Context ctx, final String url, final String cacheDir, final String fileName) {
        // A single stored time from setRecitaerTime governs refresh for every URL loaded this way;
        // it is not keyed by URL or file.
        JSONObject ret = null;
        if (TextUtils.isEmpty(cacheDir)) {
            ret = fetchJson(url);
            if (ret != null) {
            	AppPrefs.getInstance(context.getApplicationContext()).setRecitaerTime(System.currentTimeMillis());
            }
            return ret;
        }
        
        final File cacheFile = new File(cacheDir, fileName);
        if (NetworkUtil2.isNetworkConnected(ctx)) {
            long oldTime = AppPrefs.getInstance(context.getApplicationContext()).getRecitaerTime();
            // Refreshes only when more than 86,400,000 ms have passed. Example: stored time t and
            // now t + 23 h reads the cache, while t + 25 h downloads.
            if (System.currentTimeMillis() - oldTime > DateUtils.DAY_IN_MILLIS) {
                ret = fetchAndSave(url, cacheDir, cacheFile);
            }
        }
        
        if (ret == null) {
            ret = readJsonFile(cacheFile);
            if (ret == null && NetworkUtil2.isNetworkConnected(ctx)) {
                ret = fetchAndSave(url, cacheDir, cacheFile);
                if (ret != null) {
                	AppPrefs.getInstance(context.getApplicationContext()).setRecitaerTime(System.currentTimeMillis());
                }
            }
        } else {
        	// Reached only after a successful fresh download, so the stored time marks the last
        	// good fetch.
        	AppPrefs.getInstance(context.getApplicationContext()).setRecitaerTime(System.currentTimeMillis());
        }
        return ret;
    }
    
    /**
     * Checks reachability with the stored application context; a blank body or a parse failure
     * yields null.
     */
    private JSONObject fetchJson(final String url) {
        JSONObject ret = null;
        if (NetworkUtil2.isNetworkConnected(context)) {
            final String s = NetworkUtil2.httpGet(url, timeout);
            if (!TextUtils.isEmpty(s)) {
                try {
                    ret = new JSONObject(s);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }
    
    /**
     * Line breaks are dropped when joining, and JSON does not need them between tokens. A missing
     * file or any read or parse error returns null, which callers treat as a cache miss.
     */
    private static JSONObject readJsonFile(File file) {
        JSONObject ret = null;
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("utf8")), 8192);
                StringBuilder sb = new StringBuilder();
                for (String line = null; (line = br.readLine()) != null;) {
                    sb.append(line);
                }
                String s = sb.toString();
                ret = new JSONObject(s);
                return ret;
            } catch (Exception e) {
                return null;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Has no reachability check of its own. It writes the raw response text only after that text
     * parsed, so an unparsable body never replaces the cache file.
     */
    private static JSONObject fetchAndSave(String url, String dir, File file) {
        final String s = NetworkUtil2.httpGet(url, timeout);
        JSONObject json = null;
        if (!TextUtils.isEmpty(s)) {
            try {
                json = new JSONObject(s);
            } catch (Exception e) {
            }
        }
        
        if(json != null){
            BufferedWriter bw = null;
            try {
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                file.createNewFile();
                // FileOutputStream truncates an existing file; write errors are swallowed and the
                // parsed object is still returned.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("utf8")), 8192);
                bw.write(s);
            } catch (Exception e) {
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return json;
    }
}
