/*
 * Loads one image in the background for an ImageFetcher, optionally for an ImageView it holds only
 * weakly. loadBitmap runs off the UI thread. It first waits on the fetcher's shared lock while
 * work is paused, then tries the static memory cache unless told not to, and falls back to the
 * fetcher's processBitmap. onPostExecute passes the result to ImageFetcher.displayDrawable, but
 * only if the view is still bound to this task. Cancellation wakes threads waiting on the same
 * lock.
 */
package com.zenlanor.muslim.bitmapfetcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class BitmapLoadTask
		extends BaseFetchTask
{
	/**
	 * Holds the requested key only while loadBitmap runs; it is set from params[0] and cleared
	 * before returning.
	 */
	Object key;

	final ImageFetcher loader;

	private LoadListener listener;

	/**
	 * Weak, so a pending load does not keep a discarded view alive; null means the load has no
	 * target view.
	 */
	private final WeakReference<ImageView> imageViewRef;

	private int height;

	private int width;

	private final Bitmap cachedBitmap = null;

	private boolean useCache = false;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return this.loadBitmap(params);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		BitmapDrawable drawable = (BitmapDrawable)result;
		// A cancelled task or an exiting fetcher discards the result instead of showing it.
		if (isCancelled() || this.loader.exiting)
		{
			drawable = null;
		}
		if (this.listener == null)
		{
			if (this.imageViewRef != null)
			{
				ImageView imgView = getAttachedImageView();
				// getAttachedImageView returns null once the view has been bound to another task,
				// so a late result cannot replace a newer image.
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
	protected final void onCancelled(Object result)
	{
		super.onCancelled(result);
		// notifyAll must run while holding the same lock object that loadBitmap waits on.
		synchronized (this.loader.lock)
		{
			// wake up threads waiting while work is paused
			this.loader.lock.notifyAll();
		}
		if (listener != null)
		{
			listener = null;
		}
	}

	@Override
	protected final void onProgressUpdate(Object[] values)
	{
		Integer[] percentage = (Integer[])values;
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
		this.key = params[0];
		final String cacheKey = String.valueOf(this.key);
		BitmapDrawable drawable;
		// Wait here if work is paused and the task is not cancelled
		synchronized (this.loader.lock)
		{
			// Both conditions are checked again after every wake-up; an InterruptedException is
			// swallowed and the task keeps waiting until paused clears or the task is cancelled.
			while (this.loader.paused && !isCancelled())
			{
				try
				{
					this.loader.lock.wait();
				}
				catch (InterruptedException e)
				{}
			}
		}
		// A missing value (null) or TRUE uses the memory cache; only an explicit Boolean.FALSE
		// skips it, for example execute(key, null) still reads the cache. params must hold at
		// least two elements.
		boolean useMemCache = params[1] != null && !((Boolean)params[1]).booleanValue()
						 ? false : true;
		if (useMemCache)
		{
			// Try the memory cache first, then fall back to processBitmap
			if (this.imageViewRef != null)
			{
				// With a target view, the cache is read only while the view is still bound to this
				// task.
				if (ImageFetcher.imageCache != null && !this.isCancelled() && getAttachedImageView() != null && !this.loader.exiting)
				{
					drawable = ImageFetcher.imageCache.getBitmapFromMemoryCache(cacheKey);
				}
				else
				{
					drawable = null;
				}
			}
			else
			{
				// No ImageView attached, so don't check it
				if (ImageFetcher.imageCache != null && !this.isCancelled() && !this.loader.exiting)
				{
					drawable = ImageFetcher.imageCache.getBitmapFromMemoryCache(cacheKey);
					if (drawable != null)
					{
						if (drawable.getBitmap() != null)
						{
							if (listener != null)
							{
								this.publishProgress(new Integer[]{100});
							}
						}
					}
				}
				else
				{
					drawable = null;
				}
			}
			if (this.imageViewRef != null)
			{
				// not in memory cache: load it for the ImageView
				if (drawable == null && !isCancelled() && getAttachedImageView() != null && !this.loader.exiting)
				{
					// The view branch passes null where the no-view branch passes this task; the
					// final true matches useMemCache.
					drawable = this.loader.processBitmap(params[0], this.width, this.height, null, useCache, true);
				}
			}
			else
			{
				// not in memory cache: load it without an ImageView, reporting to this task
				if (drawable == null && !this.isCancelled() && !this.loader.exiting)
				{
					drawable = this.loader.processBitmap(params[0], this.width, this.height, this, useCache, true);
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
					drawable = this.loader.processBitmap(params[0], this.width, this.height, null, useCache, false);
				}
				else
					drawable = null;
			}
			else
			{
				// load an image without an ImageView and without the memory cache
				if (!this.isCancelled() && !this.loader.exiting)
				{
					drawable = this.loader.processBitmap(params[0], this.width, this.height, this, useCache, false);
				}
				else
					drawable = null;
			}
		}
		this.key = null;
		return drawable;
	}

	private ImageView getAttachedImageView()
	{
		// Callers check imageViewRef for null first; the identity test compares this task with the
		// task the fetcher currently has bound to the view.
		final ImageView imageView = this.imageViewRef.get();
		if (this != ImageFetcher.getBitmapLoadTask(imageView))
		{
			return null;
		}
		return imageView;
	}
}
