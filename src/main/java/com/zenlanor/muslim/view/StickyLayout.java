package com.zenlanor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header. While sticky, a vertical drag resizes the header
 * between headerRatio of its full height (dragged up) and its full height (dragged down); the
 * Dismissible is asked before a drag is taken from the children.
 */
public class StickyLayout extends LinearLayout
{
  public boolean sticky = true;
  private float headerRatio = 1.0F;
  private Dismissible dismissible;
  private int fullHeight;
  private int lastY;
  private final int touchSlop;

  public StickyLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(VERTICAL);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public final void setHeaderRatio(float ratio)
  {
    this.headerRatio = ratio;
  }

  public final void setDismissible(Dismissible dismissible)
  {
    this.dismissible = dismissible;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    int y = (int)ev.getY();
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      this.lastY = y;
    } else if ((ev.getAction() == MotionEvent.ACTION_MOVE) && (Math.abs(y - this.lastY) > this.touchSlop)
        && (this.dismissible != null) && this.dismissible.isSticky()) {
      this.lastY = y;
      return true;
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    View header = getChildAt(0);
    if ((header == null) || !this.sticky) {
      return false;
    }
    if (this.fullHeight == 0) {
      this.fullHeight = header.getHeight();
    }
    int y = (int)ev.getY();
    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      int height = header.getHeight() + y - this.lastY;
      height = Math.max((int)(this.fullHeight * this.headerRatio), Math.min(height, this.fullHeight));
      header.getLayoutParams().height = height;
      header.requestLayout();
    }
    this.lastY = y;
    return true;
  }
}
