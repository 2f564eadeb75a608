/*
 * A BitmapDrawable with a reference count. setInUse raises or lowers the count and then recycles
 * the bitmap once the count is zero or below. draw catches any exception, such as drawing a
 * recycled bitmap, and only logs it.
 */
package com.zenlanor.muslim.bitmapfetcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class CountingBitmapDrawable extends BitmapDrawable
{
	private int refCount = 0;

	public CountingBitmapDrawable(Bitmap bitmap)
	{
		super(bitmap);

	}

	@Override
	public void draw(Canvas canvas)
	{

		try
		{
			super.draw(canvas); 
		}
		catch (Exception e)
		{
			Log.d("CountingBitmapDrawable", "cannot draw recycled bitmaps"); 
		}
	}

	public final void setInUse(boolean inUse)
	{
		synchronized (this)
		{
			if (inUse)
			{
				++this.refCount;
			}
			else
			{
				--this.refCount;
			}
		}
		// Runs after every change, so calling setInUse(false) before any setInUse(true) drops the
		// count to -1 and recycles the bitmap straight away.
		this.recycleIfUnused();
	}

	private synchronized void recycleIfUnused()
	{
		// The bitmap is recycled only when one is present and not already recycled, so repeated
		// calls at zero do nothing more.
		if (this.refCount <= 0)
		{
			if (this.hasValidBitmap())
			{
				Log.d("RecyclingBitmap", "checkState,recycle");
				this.getBitmap().recycle();
			}
		}
	}

	public final synchronized boolean hasValidBitmap()
	{
		Bitmap bitmap = this.getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
