/*
 * Adapts ViewDragHelper.Callback for subclasses. Each framework override is final and calls a
 * shorter overload, dropping pointer ids, horizontal values and deltas. Subclasses can only
 * override the short forms. The defaults do nothing, keep top as given and report a vertical drag
 * range of 0.
 */
package com.zenlanor.muslim.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * ViewDragHelper.Callback for a drag along one axis of one view: each framework callback is handed
 * on to a form that takes only the values used.
 */
abstract class DragHelperCallback extends ViewDragHelper.Callback
{
  public abstract boolean tryCaptureView(View child);

  public void onViewPositionChanged(int top)
  {
  }

  public void onViewReleased(View releasedChild, float yvel)
  {
  }

  public int clampViewPositionVertical(int top)
  {
    // By default there is no vertical limit: the view follows the finger.
    return top;
  }

  public int getViewVerticalDragRange()
  {
    return 0;
  }

  public void onViewDragStateChanged()
  {
  }

  public void onViewCaptured()
  {
  }

  @Override
  public final boolean tryCaptureView(View child, int pointerId)
  {
    return tryCaptureView(child);
  }

  @Override
  public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
  {
    onViewPositionChanged(top);
  }

  @Override
  public final void onViewReleased(View releasedChild, float xvel, float yvel)
  {
    onViewReleased(releasedChild, yvel);
  }

  /**
   * Only the vertical position is handed on. Horizontal clamping keeps the Callback default, which
   * returns 0.
   */
  @Override
  public final int clampViewPositionVertical(View child, int top, int dy)
  {
    return clampViewPositionVertical(top);
  }

  @Override
  public final int getViewVerticalDragRange(View child)
  {
    return getViewVerticalDragRange();
  }

  @Override
  public final void onViewDragStateChanged(int state)
  {
    // The new state value is dropped; subclasses only learn that the state changed.
    onViewDragStateChanged();
  }

  @Override
  public final void onViewCaptured(View capturedChild, int activePointerId)
  {
    onViewCaptured();
  }
}
