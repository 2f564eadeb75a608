/*
 * Animates a PrayTimeProgressBar's animatedProgress from 0 to a target over a given duration, and
 * resets that value on construction. Each frame picks a linear or a sine-shaped curve depending on
 * the bar's progress, and invalidates the bar only when it is hardware accelerated.
 */
package com.zenlanor.muslim.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zenlanor.muslim.util.WindowUtils;

final class ProgressAnimation extends Animation
{
  final PrayTimeProgressBar progressBar;
  private float fromValue = 0.0F; private float toValue = 0.0F;

  public ProgressAnimation(PrayTimeProgressBar bar, float toValue, long duration)
  {
    super();
    this.progressBar = bar;
    bar.animatedProgress = 0.0F;
    this.fromValue = 0.0F;
    this.toValue = toValue;

    setDuration(duration);
  }

  protected final void applyTransformation(float interpolatedTime, Transformation transformation)
  {
    // Progress below 5 or above 90 moves linearly. Otherwise the factor sin(k·t)/sin(k) runs from
    // 0 to 1, but it peaks near 1.10 at about t = 0.78, so the value overshoots the target and
    // then comes back.
    if ((this.progressBar.progress < 5) || (this.progressBar.progress > 90))
      this.progressBar.animatedProgress = this.fromValue + (this.toValue - this.fromValue) * interpolatedTime;
    else {
      float curValue = (float)((float)(1.0D / Math.sin(2.0071287155151367D)) * Math.sin(2.0071287F * interpolatedTime));
      this.progressBar.animatedProgress = curValue * (this.toValue - this.fromValue) + this.fromValue;
    }

    if (WindowUtils.isHardwareAccelerated(this.progressBar))
      this.progressBar.invalidate();
  }

  public final void setAnimationListener(Animation.AnimationListener l)
  {
    super.setAnimationListener(l);
  }

  public final void initialize(int width, int height, int parentWidth, int parentHeight)
  {
    super.initialize(width, height, parentWidth, parentHeight);
  }
}
