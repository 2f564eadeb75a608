/*
 * Two-level bitmap cache: an in-memory LruCache of drawables sized in kilobytes and an optional
 * DiskLruCache keyed by the MD5 hex of each key. Disk reads wait on a shared lock until
 * initDiskCache has run, so a cache built without initDiskCacheOnCreate needs initDiskCache called
 * before any disk read, or the reader keeps waiting. A disk hit is decoded, wrapped in a
 * CountingBitmapDrawable and also put in the memory cache.
 */
package com.zenlanor.muslim.bitmapfetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;

public final class ImageCache {
	static final int memoryCacheSize = Math.round(0.2f * Runtime.getRuntime().maxMemory() / 1024.0f);
	static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	private DiskLruCache diskCache;
	private final Object lock = new Object();
	/**
	 * Starts true so disk reads wait; initDiskCache clears it and clearCache sets it again while
	 * rebuilding.
	 */
	private boolean initializing = true;
	private ImageCacheParams params;
	private HashSet<SoftReference<Bitmap>> reusableBitmaps;
	private LruCache<String, BitmapDrawable> memoryCache;

	private ImageCache(ImageCacheParams params) {
		this.params = params;
		
		if (this.params.useMemoryCache) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				reusableBitmaps = new HashSet<SoftReference<Bitmap>>();
			}
			
			memoryCache = new LruCache<String, BitmapDrawable>(this.params.memCacheSize) {

	            @Override
	            protected final void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
	                // Replacing an entry with a drawable of the same bitmap does nothing.
	                // Otherwise only eviction or removal (newValue null) releases the old value; a
	                // plain replacement by a different drawable leaves it untouched.
	                if (!isSameBitmap(oldValue, newValue)) {
	                    if (evicted || newValue == null) {
	                        // A counting drawable is only marked unused, while a plain drawable
	                        // has its bitmap recycled at once.
	                        if (CountingBitmapDrawable.class.isInstance(oldValue)) {
	                            ((CountingBitmapDrawable) oldValue).setInUse(false);
	                        } else {
	                            Bitmap bitmap = oldValue.getBitmap();
	                            if (bitmap != null && !bitmap.isRecycled()) {
	                                bitmap.recycle();
	                            }
	                        }
	                    }
	                }
	            }

	            @Override
	            protected final int sizeOf(String key, BitmapDrawable value) {
	                // Size in KB rounded down, with a floor of 1 so every entry counts: a 100x50
	                // ARGB_8888 bitmap of 20000 bytes counts as 19, a 500-byte one as 1.
	                int size = getBitmapSize(value) / 1024;
	                return size == 0 ? 1 : size;
	            }
	        };
		}
		
		if (params.initDiskCacheOnCreate) {
			initDiskCache();
		}
	}
	
	public static ImageCache newInstance(ImageCacheParams params) {
		return new ImageCache(params);
	}

	/**
	 * True only when both drawables hold unrecycled bitmaps that compare equal; any null or
	 * recycled bitmap gives false.
	 */
	public static boolean isSameBitmap(BitmapDrawable drawable1, BitmapDrawable drawable2) {
		boolean same = false;
		if (drawable1 != null && drawable2 != null) {
			Bitmap bitmap1 = drawable1.getBitmap();
			Bitmap bitmap2 = drawable2.getBitmap();
			if (bitmap1 != null && !bitmap1.isRecycled() && bitmap2 != null && !bitmap2.isRecycled()) {
				same = bitmap2.equals(bitmap1);
			}
		}
		return same;
	}
	
	public static class RetainFragment extends Fragment {
		@Override
		public void onCreate(Bundle savingInstance) {
			super.onCreate(savingInstance);
			setRetainInstance(true);
		}
		
	}

	public final void initDiskCache() {
		synchronized (lock) {
			if (diskCache == null || diskCache.isClosed()) {
				File cacheDir = params.cacheDir;
				if (params.diskCacheEnabled && cacheDir != null) {
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}

					// Opens only when the directory has more free space than the configured size;
					// otherwise diskCache stays null and disk lookups miss.
					if (getUsableSpace(cacheDir) > params.diskCacheSize) {
						try {
							diskCache = DiskLruCache.open(cacheDir, 1, 1, params.diskCacheSize);
						} catch (IOException e) {
							// Clearing cacheDir makes later calls skip the disk cache.
							params.cacheDir = null;
						}
					}
				}
			}

			// Reached whether the disk cache opened, failed or is disabled, so threads waiting in
			// getBitmapFromDiskCache are released.
			initializing = false;
			lock.notifyAll();
		}
	}

	public final void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
		if (key != null && memoryCache != null) {
			// A counting drawable is marked in use while it sits in the memory cache; eviction
			// reverses this.
			if (CountingBitmapDrawable.class.isInstance(drawable)) {
				((CountingBitmapDrawable) drawable).setInUse(true);
			}
			memoryCache.put(key, drawable);
		}
	}

	public final BitmapDrawable getBitmapFromMemoryCache(String key) {
		BitmapDrawable drawable = null;
		if (key != null) {
			if (memoryCache != null) {
				drawable = memoryCache.get(key);
				if (drawable != null) {
					Bitmap bitmap = drawable.getBitmap();
					// A cached drawable whose bitmap is gone counts as a miss.
					if (bitmap == null || bitmap.isRecycled()) {
						return null;
					}
				}
			}
		}
		return drawable;
	}

	public final BitmapDrawable getBitmapFromDiskCache(String key, int reqWidth, int reqHeight) {
		CountingBitmapDrawable drawable = null;
		// The disk key is the MD5 hex of the key, while the memory cache below stores the drawable
		// under the key itself.
		String diskKey = hashKeyForDisk(key);
		synchronized (lock) {
			// Wait until the disk cache has been opened.
			while (initializing) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}

			if (diskCache != null) {
				InputStream inputStream = null;
				try {
					DiskLruCache.Snapshot snapshot = diskCache.get(diskKey);
					if (snapshot != null) {
						inputStream = snapshot.getInputStream(0);
						if (inputStream != null) {
							// Decoded from the snapshot's file descriptor, sampled for reqWidth
							// and reqHeight, with this cache passed to the decoder.
							Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromDescriptor(((FileInputStream) inputStream).getFD(), reqWidth, reqHeight, this);
							if (bitmap != null) {
								drawable = new CountingBitmapDrawable(bitmap);
								addBitmapToMemoryCache(key, drawable);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Null on a miss, a failed decode, an I/O error or when no disk cache is open.
			return drawable;
		}
	}

	/**
	 * Looks for a mutable bitmap whose size equals the sampled size: outWidth 800, outHeight 600
	 * and inSampleSize 4 need exactly 200x150. A match is removed and returned; cleared or
	 * immutable entries are dropped along the way. Returns null when the set is absent, empty or
	 * has no match.
	 */
	public final Bitmap getReusableBitmap(BitmapFactory.Options options) {
		if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
			Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
			while (iterator.hasNext()) {
				Bitmap bitmap = iterator.next().get();
				if (bitmap != null && bitmap.isMutable()) {
					int width = options.outWidth / options.inSampleSize;
					int height = options.outHeight / options.inSampleSize;
					if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
						iterator.remove();
						return bitmap;
					}
				} else {
					iterator.remove();
				}
			}
		}
		return null;
	}

	protected final void clearCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}

		synchronized (lock) {
			if (diskCache != null && !diskCache.isClosed()) {
				// initDiskCache below reacquires this same monitor, which Java allows, and clears
				// the flag once the new cache is open.
				initializing = true;
				try {
					diskCache.delete();
				} catch (IOException e) {
				}
				diskCache = null;
				initDiskCache();
			}
		}
	}

	public final void flushDiskCache() {
		synchronized (lock) {
			if (diskCache != null) {
				try {
					diskCache.flush();
				} catch (IOException e) {
				}
			}
		}
	}

	public final void closeDiskCache() {
		synchronized (lock) {
			if (diskCache != null) {
				try {
					if (!diskCache.isClosed()) {
						diskCache.close();
						diskCache = null;
					}
				} catch (IOException e) {
				}
			}
		}
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		String path;
		// With external storage mounted the result is
		// <external>/Android/data/<package>/cache/<uniqueName>; otherwise it is <internal cache
		// dir>/<uniqueName>.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String appCacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
			path = new File(Environment.getExternalStorageDirectory().getPath() + appCacheDir).getPath();
		} else {
			path = context.getCacheDir().getPath();
		}
		return new File(path + File.separator + uniqueName);
	}

	/**
	 * Hex-encodes the 16-byte MD5 digest as 32 lowercase characters, padding single-digit bytes
	 * with a zero (0x0a becomes "0a"); without MD5 it falls back to the decimal string of
	 * key.hashCode().
	 */
	public static String hashKeyForDisk(String key) {
		String hashKey;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes());
			byte[] bytes = digest.digest();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(bytes[i] & 0xff);
				if (hex.length() == 1) {
					builder.append('0');
				}
				builder.append(hex);
			}
			hashKey = builder.toString();
		} catch (NoSuchAlgorithmException e) {
			hashKey = String.valueOf(key.hashCode());
		}
		return hashKey;
	}

	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();
		// Bitmap.getByteCount() is looked up reflectively on API 12 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && bitmap != null) {
			try {
				return (Integer) bitmap.getClass().getMethod("getByteCount").invoke(bitmap);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// Used before API 12 or when the reflective call fails: row bytes times height, or 0 with
		// no bitmap.
		return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
	}

	public static long getUsableSpace(File file) {
		// Falls back to 15 MB when the file system can't be queried.
		long usableSpace = 15728640L;
		try {
			StatFs stats = new StatFs(file.getPath());
			long blockSize = stats.getBlockSize();
			// Free space is available blocks times block size, e.g. 1000 blocks of 4096 bytes give
			// 4096000.
			usableSpace = stats.getAvailableBlocks() * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usableSpace;
	}

	public final void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public final DiskLruCache getDiskCache() {
		return diskCache;
	}

	public final LruCache<String, BitmapDrawable> getMemoryCache() {
		return memoryCache;
	}
	
	public final void removeBitmapFromMemoryCache(String key) {
		if (!TextUtils.isEmpty(key)) {
			if (memoryCache != null) {
				memoryCache.remove(key);
			}
        }
    }
}
