/*
 * Connects ViewDragHelper callbacks to a SlidingUpPanelLayout. Only the slideable view can be
 * captured, and only while dragging is allowed; moves are clamped between the collapsed and
 * expanded tops, and on release the panel settles at collapsed, anchored or expanded. Once the
 * helper is idle, the final top becomes a slide offset that sets the panel state and fires the
 * matching dispatch. isSlidingUp flips the velocity sign and the clamp bounds so the same rules
 * work in both directions.
 */
package com.zenlanor.muslim.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class PanelDragCallback extends DragHelperCallback
{
  final SlidingUpPanelLayout panelLayout;

  PanelDragCallback(SlidingUpPanelLayout panelLayout)
  {
    super();
    this.panelLayout = panelLayout;
  }

  @Override
  public final boolean tryCaptureView(View child)
  {
    return (!this.panelLayout.isUnableToDrag) && (child == this.panelLayout.slideableView);
  }

  @Override
  public final void onViewPositionChanged(int top)
  {
    this.panelLayout.onPanelDragged(top);
    this.panelLayout.invalidate();
  }

  @Override
  public final void onViewReleased(View releasedChild, float yvel)
  {
    // After the flip a positive velocity always points toward expanded; any nonzero fling chooses
    // an end by direction alone.
    yvel = this.panelLayout.isSlidingUp ? -yvel : yvel;
    int top;
    if (yvel > 0.0F) {
      top = this.panelLayout.computePanelTopPosition(1.0F);
    }
    else if (yvel < 0.0F) {
      top = this.panelLayout.computePanelTopPosition(0.0F);
    }
    else if ((this.panelLayout.anchorPoint != 1.0F) && (this.panelLayout.slideOffset >= (this.panelLayout.anchorPoint + 1.0F) / 2.0F)) {
      top = this.panelLayout.computePanelTopPosition(1.0F);
    }
    else if ((this.panelLayout.anchorPoint == 1.0F) && (this.panelLayout.slideOffset >= 0.5F)) {
      top = this.panelLayout.computePanelTopPosition(1.0F);
    }
    else if ((this.panelLayout.anchorPoint != 1.0F) && (this.panelLayout.slideOffset >= this.panelLayout.anchorPoint)) {
      top = this.panelLayout.computePanelTopPosition(this.panelLayout.anchorPoint);
    }
    else if ((this.panelLayout.anchorPoint != 1.0F) && (this.panelLayout.slideOffset >= this.panelLayout.anchorPoint / 2.0F)) {
      top = this.panelLayout.computePanelTopPosition(this.panelLayout.anchorPoint);
    }
    else
    {
      top = this.panelLayout.computePanelTopPosition(0.0F);
    }

    // The left edge is kept, so only the vertical position changes while settling.
    this.panelLayout.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
    this.panelLayout.invalidate();
  }

  @Override
  public final int clampViewPositionVertical(int top)
  {
    // computePanelTopPosition is called with offset 0.0 for collapsedTop and 1.0 for expandedTop.
    int collapsedTop = this.panelLayout.computePanelTopPosition(0.0F);
    int expandedTop = this.panelLayout.computePanelTopPosition(1.0F);

    // The top is clamped to the range from expandedTop to collapsedTop; with an expanded top of 0
    // and a collapsed top of 800, a proposed -50 becomes 0.
    if (this.panelLayout.isSlidingUp) {
      top = Math.min(Math.max(top, expandedTop), collapsedTop);
    }
    else {
      top = Math.min(Math.max(top, collapsedTop), expandedTop);
    }

    return top;
  }

  @Override
  public final int getViewVerticalDragRange()
  {
    return this.panelLayout.slideRange;
  }

  @Override
  public final void onViewDragStateChanged()
  {
    // Acts only when the drag helper is idle, once the panel has settled.
    if (this.panelLayout.dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
      // The offset is recomputed from the real top. Exact float matches of 1.0 and 0.0 mean
      // expanded and collapsed, a negative value means hidden, and any other value means anchored.
      this.panelLayout.slideOffset = this.panelLayout.computeSlideOffset(this.panelLayout.slideableView.getTop());
      if (this.panelLayout.slideOffset == 1.0F) {
        if (this.panelLayout.slideState != PanelState.EXPANDED) {
          this.panelLayout.updateObscuredViewVisibility();
          this.panelLayout.slideState = PanelState.EXPANDED;
          this.panelLayout.dispatchOnPanelExpanded();
        }
      }
      else if (this.panelLayout.slideOffset == 0.0F) {
        if (this.panelLayout.slideState != PanelState.COLLAPSED) {
          this.panelLayout.slideState = PanelState.COLLAPSED;
          this.panelLayout.dispatchOnPanelCollapsed();
        }
      }
      else if (this.panelLayout.slideOffset < 0.0F) {
        // Unlike the other branches, this one runs again even when the state is already HIDDEN.
        this.panelLayout.slideState = PanelState.HIDDEN;
        this.panelLayout.slideableView.setVisibility(View.GONE);
        this.panelLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
      } else if (this.panelLayout.slideState != PanelState.ANCHORED) {
        this.panelLayout.updateObscuredViewVisibility();
        this.panelLayout.slideState = PanelState.ANCHORED;
        this.panelLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
      }
    }
  }

  @Override
  public final void onViewCaptured()
  {
    // Every child is made visible when a drag starts; the expanded and anchored branches above
    // call updateObscuredViewVisibility again once the panel settles.
    this.panelLayout.setAllChildrenVisible();
  }
}
