package com.zenlanor.muslim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Draws its image (the compass dial or the qibla arrow) turned by currentAngle degrees clockwise.
 * setRotation turns it to a new angle with QiblaAnimation, the short way round, and tells the
 * FinishListener when it gets there.
 */
public class Qibla2DView extends ImageView
{
  float currentAngle = 0.0F;
  final Interpolator slowInterpolator = new DecelerateInterpolator();
  private boolean inAnim = false;
  private FinishListener animListener;
  private int imageWidth;
  private int imageHeight;

  public Qibla2DView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * The size of the picture, used where the layout leaves the size open.
   */
  public final void init(int width, int height)
  {
    this.imageWidth = width;
    this.imageHeight = height;
    requestLayout();
  }

  public final void setAnimListener(FinishListener listener)
  {
    this.animListener = listener;
  }

  public final boolean isInAnim()
  {
    return this.inAnim;
  }

  /**
   * Ignored while an earlier turn is still running.
   */
  @Override
  public void setRotation(float angle)
  {
    if (this.inAnim) {
      return;
    }
    float delta = ((angle - this.currentAngle) % 360.0F + 540.0F) % 360.0F - 180.0F;
    QiblaAnimation animation = new QiblaAnimation(this, this.currentAngle, this.currentAngle + delta);
    animation.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationStart(Animation animation)
      {
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationEnd(Animation animation)
      {
        Qibla2DView.this.inAnim = false;
        if (Qibla2DView.this.animListener != null) {
          Qibla2DView.this.animListener.onFinished();
        }
      }
    });
    this.inAnim = true;
    startAnimation(animation);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    setMeasuredDimension(resolveSize(this.imageWidth, widthMeasureSpec), resolveSize(this.imageHeight, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.save();
    canvas.rotate(this.currentAngle, getWidth() / 2.0F, getHeight() / 2.0F);
    super.onDraw(canvas);
    canvas.restore();
  }
}
