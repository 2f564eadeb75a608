package com.zenlanor.muslim.bitmapfetcher;

import java.io.File;
import java.io.IOException;

/**
 * The image disk cache: com.jakewharton.disklrucache.DiskLruCache with one value per key.
 */
public final class DiskLruCache {
	private final com.jakewharton.disklrucache.DiskLruCache cache;

	private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
		this.cache = cache;
	}

	public static DiskLruCache open(File directory, long maxSize) throws IOException {
		return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, 1, 1, maxSize));
	}

	public final boolean isClosed() {
		return cache.isClosed();
	}

	/**
	 * The entry for key, or null when there is none.
	 */
	public final DiskCacheSnapshot get(String key) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
		return snapshot != null ? new DiskCacheSnapshot(snapshot) : null;
	}

	/**
	 * An editor for key, or null while another edit of it is open.
	 */
	public final com.jakewharton.disklrucache.DiskLruCache.Editor edit(String key) throws IOException {
		return cache.edit(key);
	}

	public final void delete() throws IOException {
		cache.delete();
	}

	public final void flush() throws IOException {
		cache.flush();
	}

	public final void close() throws IOException {
		cache.close();
	}
}
