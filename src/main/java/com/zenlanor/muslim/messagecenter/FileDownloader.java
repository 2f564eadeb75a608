/*
 * Fetches a URL over HTTP into dir/fileName on the calling thread and returns whether the whole
 * body was saved. init must run first to keep the application context; without it, or with no
 * network, download returns false before touching the disk.
 */
package com.zenlanor.muslim.messagecenter;

import android.content.Context;

import com.zenlanor.muslim.util.NetworkUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a message's file (e.g. the splash image) into a folder, synchronously.
 */
public final class FileDownloader {

	/**
	 * Set only by init; download needs it for the connectivity check.
	 */
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * @return true once the whole file is saved as dir/fileName; a failed download leaves no file.
	 */
	public static boolean download(String url, String dir, String fileName) {
		if (context == null || !NetworkUtil2.isNetworkConnected(context)) {
			return false;
		}
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Only a 200 answer is written; any other code returns false before the folder or the
			// file is made.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			new File(dir).mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			// Drops whatever part was already written when connecting, reading or writing throws.
			file.delete();
			return false;
		} finally {
			// Errors from close are swallowed here, so they cannot change the result already
			// returned.
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
