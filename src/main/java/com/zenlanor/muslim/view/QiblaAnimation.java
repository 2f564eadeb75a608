/*
 * Rotates a Qibla2DView's currentAngle from a start angle to an end angle, invalidating the view
 * on every frame. The duration and interpolator both come from how large the turn is.
 */
package com.zenlanor.muslim.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class QiblaAnimation extends Animation
{
  final Qibla2DView qiblaView;
  private float fromAngle = 0.0F; private float toAngle = 0.0F;

  public QiblaAnimation(Qibla2DView view, float fromAngle, float toAngle)
  {
    super();
    this.qiblaView = view;

    this.fromAngle = fromAngle;
    this.toAngle = toAngle;
    // getDuration is the overridden method below; it reads the angles assigned just above and may
    // also set the slow interpolator, so it has to run after them.
    setDuration(getDuration());
  }

  protected final void applyTransformation(float interpolatedTime, Transformation transformation)
  {
    super.applyTransformation(interpolatedTime, transformation);

    float rotate = this.fromAngle + (this.toAngle - this.fromAngle) * interpolatedTime;

    this.qiblaView.currentAngle = rotate;
    // Every frame writes the interpolated angle to the view, then redraws it.
    this.qiblaView.invalidate();
  }

  public final long getDuration() {
    long duration;
    // Smaller turns get more time per degree: 2000 ms under 2 degrees, 400 under 5, 80 under 20,
    // and otherwise 12 with the default interpolator. The cast truncates before multiplying, so
    // 1.5 degrees gives 2000 ms, 0.5 degrees gives 0 and 30 degrees gives 360.
    if (Math.abs(this.toAngle - this.fromAngle) < 2.0F){
      setInterpolator(this.qiblaView.slowInterpolator);
      duration = (long)Math.abs(this.toAngle - this.fromAngle) * 2000L;
    }
    else if (Math.abs(this.toAngle - this.fromAngle) < 5.0F){
      setInterpolator(this.qiblaView.slowInterpolator);
      duration = (long)Math.abs(this.toAngle - this.fromAngle) * 400L;
    }
    else if (Math.abs(this.toAngle - this.fromAngle) < 20.0F)
    {
      setInterpolator(this.qiblaView.slowInterpolator);
      duration = (long)Math.abs(this.toAngle - this.fromAngle) * 80L;
    }
    else
    {
      duration = (long)Math.abs(this.toAngle - this.fromAngle) * 12L;
    }

    return duration;
  }
}
