package com.zenlanor.muslim.bitmapfetcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one bitmap off the UI thread, either for an ImageView held weakly or, with no view, for
 * the task itself. params[0] is the key and params[1] an optional Boolean that, when false, skips
 * the memory cache.
 */
final class BitmapLoadTask
		extends BaseFetchTask
{
	Object key;

	final ImageFetcher loader;

	private LoadListener listener;

	private final WeakReference<ImageView> imageViewRef;

	private int height;

	private int width;

	private final Bitmap cachedBitmap = null;

	private boolean useCache = false;

	@Override
	protected final Object doInBackground(Object[] p1)
	{
		return this.loadBitmap(p1);
	}

	@Override
	protected final void onPostExecute(Object p1)
	{
		BitmapDrawable drawable = (BitmapDrawable)p1;
		// A cancelled task or an exiting loader must not draw, so its result is dropped here.
		if (isCancelled() || this.loader.exiting)
		{
			drawable = null;
		}
		if (this.listener == null)
		{
			if (this.imageViewRef != null)
			{
				// This is null once the view has been handed to a newer task, so a late result
				// never lands on a reused view.
				ImageView imgView = getAttachedImageView();
				if (drawable != null && imgView != null)
				{
					ImageFetcher.displayDrawable(
						this.loader, imgView, drawable, this.cachedBitmap);
				}
			}
		}
		else if (this.listener != null)
		{
			if (drawable != null)
			{
				drawable.getBitmap();
			}
		}
	}

	@Override
	protected final void onCancelled(Object mdrawable)
	{
		final BitmapDrawable md = (BitmapDrawable)mdrawable;
		super.onCancelled(md);
		// A task cancelled while blocked in the pause loop only leaves it after a wake-up, because
		// the loop re-checks isCancelled.
		synchronized (((ImageFetcher)this.loader).lock)
		{
			// wake up threads waiting while work is paused
			((ImageFetcher)this.loader).lock.notifyAll();
		}
		if (listener != null)
		{
			listener = null;
		}
	}

	@Override
	protected final void onProgressUpdate(Object[] p1)
	{
		Integer[] percentage = (Integer[])p1;
		super.onProgressUpdate(percentage);
		if (this.listener != null)
		{
			int progress = percentage[0];
		}
	}

	public BitmapLoadTask(ImageFetcher loader, ImageView imageView, int width, int height)
	{
		this.loader = loader;
		this.imageViewRef = imageView != null ? new WeakReference<ImageView>(imageView) : null;
		this.height = height;
		this.width = width;
	}

	private BitmapDrawable loadBitmap(Object[] params)
	{
		// The key is set only while loading and is cleared before returning.
		this.key = params[0];
		final String kkey = String.valueOf(this.key);
		BitmapDrawable ddrawable;
		// Wait here if work is paused and the task is not cancelled
		synchronized (((ImageFetcher)this.loader).lock)
		{
			// A loop, not a single wait: the condition is re-checked after every wake-up, and an
			// interrupt is swallowed so it simply re-checks too.
			while (this.loader.paused && !isCancelled())
			{
				try
				{
					((ImageFetcher)this.loader).lock.wait();
				}
				catch (InterruptedException e)
				{}
			}
		}
		// A null params[1] counts as true; only an explicit false bypasses the memory cache.
		boolean dfetch = params[1] != null && !((Boolean)params[1]).booleanValue()
						 ? false : true;
		if (dfetch)
		{
			// Try the memory cache first, then fall back to processBitmap
			if (this.imageViewRef != null)
			{
				if (ImageFetcher.memoryCache != null && !this.isCancelled() && getAttachedImageView() != null && !this.loader.exiting)
				{
					ddrawable = ImageFetcher.memoryCache.getBitmapFromMemoryCache(kkey);
				}
				else
				{
					ddrawable = null;
				}
			}
			else
			{
				// No ImageView attached, so don't check it
				if (ImageFetcher.memoryCache != null && !this.isCancelled() && !this.loader.exiting)
				{
					ddrawable = ImageFetcher.memoryCache.getBitmapFromMemoryCache(kkey);
					if (ddrawable != null)
					{
						if (ddrawable.getBitmap() != null)
						{
							if (listener != null)
							{
								// A cache hit finishes at once, so a listener is told 100 right
								// away.
								this.publishProgress(new Integer[]{100});
							}
						}
					}
				}
				else
				{
					ddrawable = null;
				}
			}
			if (this.imageViewRef != null)
			{
				// not in memory cache: load it for the ImageView
				if (ddrawable == null && !isCancelled() && getAttachedImageView() != null && !this.loader.exiting)
				{
					ddrawable = this.loader.processBitmap(params[0], this.width, this.height, null, useCache, true);
				}
			}
			else
			{
				// not in memory cache: load it without an ImageView, reporting to this task
				if (ddrawable == null && !this.isCancelled() && !this.loader.exiting)
				{
					ddrawable = this.loader.processBitmap(params[0], this.width, this.height, this, useCache, true);
				}
			}
		} 
		else
		{
			if (this.imageViewRef != null)
			{
				// load an image for the ImageView without the memory cache
				if (!this.isCancelled() && getAttachedImageView() != null && !this.loader.exiting)
				{
					ddrawable = this.loader.processBitmap(params[0], this.width, this.height, null, useCache, false);
				}
				else
					ddrawable = null;
			}
			else
			{
				// load an image without an ImageView and without the memory cache
				if (!this.isCancelled() && !this.loader.exiting)
				{
					ddrawable = this.loader.processBitmap(params[0], this.width, this.height, this, useCache, false);
				}
				else
					ddrawable = null;
			}
		}
		this.key = null;
		return ddrawable;
	}

	private ImageView getAttachedImageView()
	{
		// Precondition: imageViewRef is non-null; every caller checks it first.
		final ImageView imageView = this.imageViewRef.get();
		if (this != ImageFetcher.getBitmapLoadTask(imageView))
		{
			return null;
		}
		return imageView;
	}
}
