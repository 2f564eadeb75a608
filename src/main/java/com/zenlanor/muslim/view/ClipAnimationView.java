package com.zenlanor.muslim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zenlanor.muslim.StyleableIds;

public class ClipAnimationView extends ImageView {
	private int progress;
	private String orientation = "horizontal";
	private Drawable drawable;
	private int viewHeight;
	private int viewWidth;
	private int clipWidth = 0;
	private int clipOffset = 0;

	public ClipAnimationView(Context context) {
		this(context, null);
	}

	public ClipAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attribute index 0 is the drawable to clip and index 1 is the orientation string. The array
	 * is recycled even if reading fails.
	 */
	public ClipAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.clipAnimationView);

		try {
			assert a != null;
			drawable = a.getDrawable(0);
			orientation = a.getString(1);

			if (drawable != null) {
				Log.i("Clip", "height=" + drawable.getBounds().height()
						+ "   width=" + drawable.getBounds().width());
			}
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getWidth();
		viewHeight = getHeight();

		// Worked example for vertical: progress 25 with height 200 gives a clip top of 150, so
		// only the bottom 50 px show; horizontal, width 200 gives a clip width of 50. The
		// arithmetic is integer.
		if (drawable != null) {
			// the clip is undone by the restore below
			canvas.save();
			// A null orientation clips horizontally. Any value other than "horizontal" or
			// "vertical" draws the drawable unclipped.
			if (orientation != null && !orientation.equals("horizontal")) {
				if (orientation.equals("vertical")) {
					canvas.clipRect(0f, ((100 - progress)) * viewHeight / 100,
							viewWidth, viewHeight);
				}
			} else {
				clipWidth = progress * viewWidth / 100;
				canvas.clipRect(0, 0, clipWidth, viewHeight);
			}

			drawable.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Shows progress percent (0 to 100) of the drawable: from the left, or from the bottom when
	 * vertical.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * The drawable is stretched to the view's size. Until this first runs, its bounds may be
	 * empty.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (drawable != null) {
			drawable.setBounds(0, 0, w, h);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
