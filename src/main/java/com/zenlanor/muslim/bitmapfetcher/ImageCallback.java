package com.zenlanor.muslim.bitmapfetcher;

import android.widget.ImageView;

/**
 * Told which ImageView an image has become ready for.
 */
public interface ImageCallback
{
	/**
	 * @param imageView the ImageView concerned
	 */
	public void onImageReady(ImageView imageView);
}
