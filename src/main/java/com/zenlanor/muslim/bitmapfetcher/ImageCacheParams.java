package com.zenlanor.muslim.bitmapfetcher;

import android.content.Context;

import java.io.File;

/**
 * Settings for ImageCache.newInstance.
 */
public final class ImageCacheParams {
	/**
	 * Memory cache budget in KB.
	 */
	public int memCacheSize = ImageCache.memoryCacheSize;
	/**
	 * Disk cache limit in bytes.
	 */
	public long diskCacheSize = 10 * 1024 * 1024;
	public File cacheDir;
	public boolean useMemoryCache = true;
	public boolean diskCacheEnabled = true;
	public boolean initDiskCacheOnCreate = true;

	public ImageCacheParams(Context context, String uniqueName) {
		cacheDir = ImageCache.getDiskCacheDir(context, uniqueName);
	}
}
