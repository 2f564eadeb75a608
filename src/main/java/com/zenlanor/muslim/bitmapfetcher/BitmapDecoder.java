package com.zenlanor.muslim.bitmapfetcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public final class BitmapDecoder {

	/**
	 * Decodes at the largest power-of-two reduction that still covers reqWidth x reqHeight (full
	 * size when either is 0), into a bitmap from the cache's reuse set when one fits.
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		options.inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inMutable = true;
		if (cache != null) {
			options.inBitmap = cache.getReusableBitmap(options);
		}
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}
}
