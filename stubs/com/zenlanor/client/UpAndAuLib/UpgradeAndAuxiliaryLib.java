// Stand-in for the maker's update library (UpAndAuLib): asks http://download.app.example/update/<package>.json for the newest version and downloads its APK into a cache folder.
package com.zenlanor.client.UpAndAuLib;

import android.app.Application;
import android.content.Context;

import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;
import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each check and download runs on its own thread and answers there. shutoff(id) stops one: it then
 * reports nothing. The last answer of the server is kept in the cache folder for loadSyncCache.
 */
public final class UpgradeAndAuxiliaryLib {

    private static final String UPDATE_URL = "http://download.app.example/update/";
    private static final long CACHE_MAX_AGE = 24 * 60 * 60 * 1000L;
    private static final int TIMEOUT = 15000;
    private static final UpgradeAndAuxiliaryLib instance = new UpgradeAndAuxiliaryLib();

    private final AtomicLong lastId = new AtomicLong();
    private final Set<Long> running = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    public static UpgradeAndAuxiliaryLib getInstance() {
        return instance;
    }

    public void init(Application application) {
        cacheDir(application).mkdirs();
    }

    /** Asks the server now; the callback gets the answer, or null when the check failed. */
    public long sync(final Context context, final UpgradeAndAuxiliaryCallback callback) {
        final long id = lastId.incrementAndGet();
        running.add(id);
        new Thread() {
            @Override
            public void run() {
                ULibResponse response = check(context);
                if (running.remove(id)) {
                    callback.onCallback(response);
                }
            }
        }.start();
        return id;
    }

    /**
     * Answers from the last server answer while it is less than a day old, else asks the server. The
     * callback is called only when that answer offers a newer version.
     */
    public void loadSyncCache(final Context context, final UpgradeAndAuxiliaryCallback callback) {
        new Thread() {
            @Override
            public void run() {
                File cache = syncCache(context);
                ULibResponse response = null;
                if (cache.exists() && System.currentTimeMillis() - cache.lastModified() < CACHE_MAX_AGE) {
                    try {
                        response = parse(context, readAll(new FileInputStream(cache)));
                    } catch (IOException | JSONException e) {
                    }
                } else {
                    response = check(context);
                }
                if (response != null && response.isUpdate()) {
                    callback.onCallback(response);
                }
            }
        }.start();
    }

    /** Fetches the response's APK into the cache folder, telling the listener the bytes done. */
    public long download(final Context context, final ULibResponse response, final UlibDownloadListener listener) {
        final long id = lastId.incrementAndGet();
        running.add(id);
        new Thread() {
            @Override
            public void run() {
                File apk = apkFile(context, response);
                File part = new File(apk.getPath() + ".part");
                boolean done = false;
                try {
                    HttpURLConnection connection = open(response.getmApkUrl());
                    long max = connection.getContentLength() > 0 ? connection.getContentLength() : response.getmSize();
                    apk.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        long progress = 0;
                        int count;
                        while (running.contains(id) && (count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            progress += count;
                            listener.onPublish(progress, max);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    done = running.contains(id) && part.renameTo(apk);
                } catch (IOException e) {
                }
                if (!done) {
                    part.delete();
                }
                if (running.remove(id)) {
                    listener.onFinish(done ? apk.getPath() : "");
                }
            }
        }.start();
        return id;
    }

    /** The path of the response's APK when it was fetched whole before, else "". */
    public String findApkCache(Context context, ULibResponse response) {
        File apk = apkFile(context, response);
        boolean whole = apk.isFile() && (response.getmSize() <= 0 || apk.length() == response.getmSize());
        return whole ? apk.getPath() : "";
    }

    /** Stops the check or download with this id; it reports nothing more. */
    public void shutoff(long id) {
        running.remove(id);
    }

    private ULibResponse check(Context context) {
        try {
            HttpURLConnection connection = open(UPDATE_URL + context.getPackageName() + ".json");
            String json = readAll(connection.getInputStream());
            ULibResponse response = parse(context, json);
            syncCache(context).getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(syncCache(context));
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return response;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static ULibResponse parse(Context context, String json) throws JSONException {
        return new ULibResponse(new JSONObject(json), ManifestUtil.getVersionCode(context));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static File cacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return new File(dir != null ? dir : context.getCacheDir(), "upgrade");
    }

    private static File syncCache(Context context) {
        return new File(cacheDir(context), "sync.json");
    }

    private static File apkFile(Context context, ULibResponse response) {
        return new File(cacheDir(context), context.getPackageName() + "-" + response.getmVersionCode() + ".apk");
    }
}
