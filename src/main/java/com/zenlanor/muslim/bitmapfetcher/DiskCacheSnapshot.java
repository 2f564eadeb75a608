package com.zenlanor.muslim.bitmapfetcher;

import java.io.InputStream;

/**
 * One read of a disk cache entry.
 */
public final class DiskCacheSnapshot {
	private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

	DiskCacheSnapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * A FileInputStream on the entry's file.
	 */
	public final InputStream getInputStream() {
		return snapshot.getInputStream(0);
	}
}
