package com.zenlanor.muslim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar for the time left until the next prayer, in percent of the prayer's window.
 * animateProgress fills it from empty with ProgressAnimation.
 */
public class PrayTimeProgressBar extends View
{
  int progress;
  float animatedProgress;
  private int maxProgress = 100;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();

  public PrayTimeProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public final void resetMaxProgress()
  {
    this.maxProgress = 100;
  }

  public final void setProgress(int progress)
  {
    this.progress = progress;
    // A running fill animation draws its own value until it ends.
    if ((getAnimation() == null) || getAnimation().hasEnded()) {
      this.animatedProgress = progress;
    }
    invalidate();
  }

  public final void animateProgress(int progress)
  {
    this.progress = progress;
    startAnimation(new ProgressAnimation(this, progress, 1000L));
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    float radius = getHeight() / 2.0F;
    this.rect.set(0.0F, 0.0F, getWidth(), getHeight());
    this.paint.setColor(0x40FFFFFF);
    canvas.drawRoundRect(this.rect, radius, radius, this.paint);
    this.rect.right = getWidth() * Math.max(0.0F, Math.min(this.animatedProgress / this.maxProgress, 1.0F));
    this.paint.setColor(0xFFFED626);
    canvas.drawRoundRect(this.rect, radius, radius, this.paint);
  }
}
