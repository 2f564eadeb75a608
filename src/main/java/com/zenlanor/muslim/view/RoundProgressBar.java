/*
 * Draws a circular progress indicator: a background circle, then an arc starting at twelve o'clock
 * whose sweep is progress/max of a full turn. The arc is a stroked ring or a filled wedge
 * depending on style, and in ring style the integer percentage can be drawn in the middle.
 * Colours, stroke width, text size, max, text visibility and style are read once in the
 * constructor and never change. Only progress changes: setProgress clamps it and asks for a
 * redraw, and onDraw paints every part with the one reused Paint.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenlanor.muslim.StyleableIds;

/**
 * A ring that fills clockwise from the top with the progress, and shows the percentage in its
 * middle. Attrs (StyleableIds.roundProgressBar): roundColor, roundProgressColor, roundWidth,
 * roundTextColor, roundTextSize, roundMax, roundTextIsDisplayable, roundStyle (0 ring, 1 filled).
 */
public class RoundProgressBar extends View
{
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval = new RectF();
  private final int roundColor;
  private final int progressColor;
  private final float roundWidth;
  private final int textColor;
  private final float textSize;
  private final int max;
  private final boolean textShown;
  private final int style;
  private int progress;

  public RoundProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Attributes are read by index 0 to 7. The dimension defaults are in dp and are scaled by
    // density, so a 3 dp ring on a density-2 screen is 6 px wide.
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.roundProgressBar);
    float density = getResources().getDisplayMetrics().density;
    this.roundColor = a.getColor(0, 0xFFCCCCCC);
    this.progressColor = a.getColor(1, 0xFF00A86B);
    this.roundWidth = a.getDimension(2, 3 * density);
    this.textColor = a.getColor(3, 0xFF00A86B);
    this.textSize = a.getDimension(4, 10 * density);
    this.max = a.getInteger(5, 100);
    this.textShown = a.getBoolean(6, true);
    this.style = a.getInt(7, 0);
    a.recycle();
  }

  public final synchronized void setProgress(int progress)
  {
    // Clamps to [0, max]. With max 100, 150 becomes 100 and -5 becomes 0. postInvalidate lets this
    // be called from a worker thread.
    this.progress = Math.max(0, Math.min(progress, this.max));
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Only the width is used, so the centre's y equals its x and the view is drawn as if square.
    float center = getWidth() / 2.0F;
    // The radius is inset by half the stroke so the ring stays inside the view. Width 100 with a 6
    // px stroke gives centre 50 and radius 47, and the stroke covers 44 to 50 from the centre.
    float radius = center - this.roundWidth / 2.0F;
    this.paint.setStrokeWidth(this.roundWidth);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setColor(this.roundColor);
    canvas.drawCircle(center, center, radius, this.paint);

    this.oval.set(center - radius, center - radius, center + radius, center + radius);
    this.paint.setColor(this.progressColor);
    this.paint.setStyle(this.style == 0 ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
    // -90 degrees is twelve o'clock. Progress 25 of 100 sweeps 90 degrees. In filled style
    // useCenter is true, which closes the arc into a pie wedge.
    canvas.drawArc(this.oval, -90.0F, 360.0F * this.progress / this.max, this.style != 0, this.paint);

    if (this.textShown && (this.style == 0)) {
      // Integer division truncates, so 2 of 3 shows "66%".
      String text = (100 * this.progress / this.max) + "%";
      // The stroke width and style are reset so the glyphs are filled rather than outlined with
      // the ring's width.
      this.paint.setStrokeWidth(0.0F);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(this.textColor);
      this.paint.setTextSize(this.textSize);
      // x centres the text by its measured width. Placing the baseline half the text size below
      // the centre roughly centres it vertically.
      canvas.drawText(text, center - this.paint.measureText(text) / 2.0F, center + this.textSize / 2.0F, this.paint);
    }
  }
}
