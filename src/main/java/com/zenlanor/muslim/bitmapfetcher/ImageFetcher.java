package com.zenlanor.muslim.bitmapfetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from http URLs into ImageViews. A load looks in the memory cache, then in the disk
 * cache, and only then downloads the image into the disk cache. One instance per process, made by
 * initInstance.
 */
public final class ImageFetcher {
	private static ImageFetcher instance;

	/**
	 * The memory and disk caches of the instance.
	 */
	static ImageCache imageCache;

	/**
	 * The task loading into each view, until its image is shown.
	 */
	private static final Map<ImageView, BitmapLoadTask> viewTasks = Collections.synchronizedMap(new WeakHashMap<ImageView, BitmapLoadTask>());

	final Object lock = new Object();

	volatile boolean paused = false;

	volatile boolean exiting = false;

	private ImageFetcher() {
	}

	/**
	 * Opens the caches under uniqueName (e.g. "iMuslim/imagecache") in the app's cache folder.
	 */
	public static void initInstance(Context context, String uniqueName) {
		imageCache = ImageCache.newInstance(new ImageCacheParams(context, uniqueName));
		instance = new ImageFetcher();
	}

	public static ImageFetcher getInstance() {
		return instance;
	}

	/**
	 * Shows the image at url in imageView, decoded at about the screen's size. Must be called on
	 * the main thread. A load already running for the same view and url goes on; one for another
	 * url is cancelled.
	 */
	public final void loadImage(String url, ImageView imageView) {
		BitmapDrawable drawable = imageCache.getBitmapFromMemoryCache(url);
		BitmapLoadTask running = getBitmapLoadTask(imageView);
		if (drawable != null) {
			if (running != null) {
				running.cancel(true);
			}
			viewTasks.remove(imageView);
			imageView.setImageDrawable(drawable);
			return;
		}
		if (running != null) {
			if (url.equals(running.key)) {
				return;
			}
			running.cancel(true);
		}
		DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
		BitmapLoadTask task = new BitmapLoadTask(this, imageView, metrics.widthPixels, metrics.heightPixels);
		viewTasks.put(imageView, task);
		task.execute(url, Boolean.TRUE);
	}

	static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
		return imageView != null ? viewTasks.get(imageView) : null;
	}

	static void displayDrawable(ImageFetcher fetcher, ImageView imageView, BitmapDrawable drawable, Bitmap bitmap) {
		viewTasks.remove(imageView);
		imageView.setImageDrawable(drawable);
	}

	/**
	 * The image for key (its url) from the disk cache, downloading it there first when missing.
	 * The decoded image also goes into the memory cache.
	 */
	final BitmapDrawable processBitmap(Object key, int width, int height, BitmapLoadTask task, boolean useCache, boolean useMemCache) {
		String url = String.valueOf(key);
		BitmapDrawable drawable = imageCache.getBitmapFromDiskCache(url, width, height);
		if (drawable == null && download(url)) {
			drawable = imageCache.getBitmapFromDiskCache(url, width, height);
		}
		return drawable;
	}

	private boolean download(String url) {
		DiskLruCache diskCache = imageCache.getDiskCache();
		HttpURLConnection connection = null;
		Editor editor = null;
		try {
			if (diskCache == null || (editor = diskCache.edit(ImageCache.hashKeyForDisk(url))) == null) {
				return false;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(15 * 1000);
			InputStream in = connection.getInputStream();
			OutputStream out = editor.newOutputStream(0);
			try {
				byte[] buffer = new byte[8 * 1024];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			editor.commit();
			return true;
		} catch (IOException e) {
			if (editor != null) {
				editor.abortUnlessCommitted();
			}
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	final void pauseWork() {
		synchronized (lock) {
			paused = true;
		}
	}

	final void clearCache() {
		imageCache.clearCache();
	}

	final void flushCache() {
		imageCache.flushDiskCache();
	}

	final void closeCache() {
		imageCache.closeDiskCache();
	}
}
