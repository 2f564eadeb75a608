/*
 * Lays out two children, a main view and a slideable panel, and moves the panel between collapsed
 * (only panelHeight pixels showing) and expanded positions along slideRange pixels. Position is
 * held as slideOffset, a fraction of slideRange, and computePanelTopPosition and
 * computeSlideOffset convert between it and the panel's top edge for both slide directions.
 * onMeasure must run first, because it picks the children and sets slideRange. onLayout then
 * places the panel at slideOffset, taking it from slideState on the first layout after attach. The
 * touch methods feed ViewDragHelper only for vertical gestures that begin on the drag view, and
 * computeScroll keeps animating the panel until it settles.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.zenlanor.muslim.StyleableIds;

/**
 * Two children: the main content, and a panel over it of which the top panelHeight pixels show
 * while it is collapsed. Dragging the panel's drag view slides it open (expanded, or anchored at
 * anchorPoint) and closed; PanelDragCallback settles it and sets slideState. With android:gravity
 * top the panel hangs from the top instead. Attrs (StyleableIds.slidingUpPanelLayout) read here:
 * collapsedHeight, flingVelocity, dragView, overlay, anchorPoint, initialState.
 */
public class SlidingUpPanelLayout extends ViewGroup
{
  /**
   * Told of the panel's moves and of the state it settles in.
   */
  public interface PanelSlideListener
  {
    /**
     * slideOffset here is the value computeSlideOffset derived from the panel's current top.
     */
    public void onPanelSlide(View panel, float slideOffset);

    public void onPanelCollapsed(View panel);

    public void onPanelExpanded(View panel);

    public void onPanelAnchored(View panel);

    public void onPanelHidden(View panel);
  }

  /**
   * Drives both finger drags and animated slides of slideableView. It reports back through
   * PanelDragCallback.
   */
  final ViewDragHelper dragHelper;
  View slideableView;
  private View mainView;
  private View dragView;
  private final int dragViewResId;
  private int panelHeight;
  private final boolean overlay;
  boolean isSlidingUp;
  boolean isUnableToDrag;
  float anchorPoint;
  /**
   * 0 collapsed, 1 expanded, anchorPoint anchored.
   */
  float slideOffset;
  /**
   * Pixels between the collapsed and expanded tops: the panel's measured height minus panelHeight.
   * It is set in onMeasure.
   */
  int slideRange;
  PanelState slideState;
  private PanelSlideListener panelSlideListener;
  /**
   * While true, state changes only record slideState, and onLayout turns it into slideOffset.
   */
  private boolean firstLayout = true;
  private float initialMotionX;
  private float initialMotionY;

  public SlidingUpPanelLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    float density = context.getResources().getDisplayMetrics().density;
    TypedArray gravity = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.gravity });
    // Any gravity value other than exactly TOP counts as sliding up. top|center_horizontal differs
    // from TOP, so it also slides up.
    this.isSlidingUp = gravity.getInt(0, Gravity.BOTTOM) != Gravity.TOP;
    gravity.recycle();
    TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.slidingUpPanelLayout);
    // Defaults to 68 dp converted to pixels.
    this.panelHeight = ta.getDimensionPixelSize(0, (int)(68 * density));
    int flingVelocity = ta.getInt(4, 400);
    this.dragViewResId = ta.getResourceId(5, View.NO_ID);
    this.overlay = ta.getBoolean(6, false);
    this.anchorPoint = ta.getFloat(7, 1.0F);
    // initialState is an index into PanelState.values(). A value outside that range throws.
    this.slideState = PanelState.values()[ta.getInt(8, 1)];
    ta.recycle();
    this.dragHelper = ViewDragHelper.create(this, 0.5F, new PanelDragCallback(this));
    // The fling threshold is given in dp per second and converted to pixels: 400 becomes 800 on a
    // density-2 screen.
    this.dragHelper.setMinVelocity(flingVelocity * density);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // The lookup waits until inflation so the children exist. If no id is set, onMeasure makes the
    // whole panel the drag view.
    if (this.dragViewResId != View.NO_ID) {
      this.dragView = findViewById(this.dragViewResId);
    }
  }

  public final void setPanelSlideListener(PanelSlideListener listener)
  {
    this.panelSlideListener = listener;
  }

  public final int getPanelHeight()
  {
    return this.panelHeight;
  }

  public final void setPanelHeight(int height)
  {
    this.panelHeight = height;
    requestLayout();
  }

  public final boolean isPanelExpanded()
  {
    return this.slideState == PanelState.EXPANDED;
  }

  public final boolean isPanelAnchored()
  {
    return this.slideState == PanelState.ANCHORED;
  }

  public final boolean collapsePanel()
  {
    // Before the first layout there is nothing to animate. The state is only recorded, and
    // onLayout turns COLLAPSED into offset 0.
    if (this.firstLayout) {
      this.slideState = PanelState.COLLAPSED;
      return true;
    }
    int top = computePanelTopPosition(0.0F);
    // smoothSlideViewTo returns false when the panel is already at the target or is null, and the
    // method then reports false. On true, computeScroll carries the animation frame by frame.
    if ((this.slideableView != null) && this.dragHelper.smoothSlideViewTo(this.slideableView, this.slideableView.getLeft(), top)) {
      // The main view may have been made INVISIBLE while an opaque panel covered it. It must show
      // again once the panel starts to move away.
      setAllChildrenVisible();
      ViewCompat.postInvalidateOnAnimation(this);
      return true;
    }
    return false;
  }

  /**
   * A child that starts its own drag (DragGrid) keeps the gesture: the panel lets it go until the
   * next touch down.
   */
  public final void onChildDragStart()
  {
    // Cancelling ends any drag under way. The flag makes both touch methods ignore the gesture
    // until the next ACTION_DOWN clears it.
    this.isUnableToDrag = true;
    this.dragHelper.cancel();
  }

  final void dispatchOnPanelExpanded()
  {
    if (this.panelSlideListener != null) {
      this.panelSlideListener.onPanelExpanded(this.slideableView);
    }
    sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
  }

  final void dispatchOnPanelCollapsed()
  {
    if (this.panelSlideListener != null) {
      this.panelSlideListener.onPanelCollapsed(this.slideableView);
    }
    sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
  }

  /**
   * Hides the main content while an opaque panel covers all of it.
   */
  final void updateObscuredViewVisibility()
  {
    if ((this.mainView == null) || (this.slideableView == null)) {
      return;
    }
    Drawable background = this.slideableView.getBackground();
    // The main view counts as covered only if the panel's background is fully opaque and its top
    // and bottom enclose the main view's.
    boolean covered = (background != null) && (background.getOpacity() == PixelFormat.OPAQUE)
        && (this.slideableView.getTop() <= this.mainView.getTop()) && (this.slideableView.getBottom() >= this.mainView.getBottom());
    this.mainView.setVisibility(covered ? View.INVISIBLE : View.VISIBLE);
  }

  final void setAllChildrenVisible()
  {
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i).getVisibility() == View.INVISIBLE) {
        getChildAt(i).setVisibility(View.VISIBLE);
      }
    }
  }

  int computePanelTopPosition(float offset)
  {
    // Sliding up with height 800, no padding, panelHeight 68 and slideRange 600: offset 0 gives
    // top 732, so 68 px show, and offset 0.5 gives 800-68-300 = 432. Sliding down with a 668 px
    // panel, offset 0 gives -600, so only its bottom 68 px show. slideableView must already be
    // measured.
    int slidePixels = (int)(offset * this.slideRange);
    return this.isSlidingUp
        ? getMeasuredHeight() - getPaddingBottom() - this.panelHeight - slidePixels
        : getPaddingTop() - this.slideableView.getMeasuredHeight() + this.panelHeight + slidePixels;
  }

  float computeSlideOffset(int top)
  {
    int collapsedTop = computePanelTopPosition(0.0F);
    // This is the inverse of computePanelTopPosition. With the numbers above, top 432 gives
    // (732-432)/600 = 0.5.
    return this.isSlidingUp ? (float)(collapsedTop - top) / this.slideRange : (float)(top - collapsedTop) / this.slideRange;
  }

  void onPanelDragged(int top)
  {
    // Each drag step marks the state as DRAGGING. The settled state is set elsewhere when the drag
    // ends.
    this.slideState = PanelState.DRAGGING;
    this.slideOffset = computeSlideOffset(top);
    if (this.panelSlideListener != null) {
      this.panelSlideListener.onPanelSlide(this.slideableView, this.slideOffset);
    }
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Re-attaching resets the flag so the next layout places the panel from slideState again.
    this.firstLayout = true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // Children are taken by position: the first is the main view, the second the panel.
    this.mainView = getChildAt(0);
    this.slideableView = getChildAt(1);
    if (this.dragView == null) {
      this.dragView = this.slideableView;
    }
    int innerHeight = height - getPaddingTop() - getPaddingBottom();
    for (int i = 0; i < 2; i++) {
      View child = getChildAt(i);
      LayoutParams lp = child.getLayoutParams();
      // Without overlay the main view is shortened by panelHeight so the collapsed strip does not
      // cover it. An inner height of 800 with panelHeight 68 gives 732.
      int childHeight = ((child == this.mainView) && !this.overlay) ? innerHeight - this.panelHeight : innerHeight;
      // WRAP_CONTENT measures at most childHeight, MATCH_PARENT exactly childHeight, and any other
      // value exactly lp.height.
      int heightSpec = lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
          : MeasureSpec.makeMeasureSpec(lp.height == LayoutParams.MATCH_PARENT ? childHeight : lp.height, MeasureSpec.EXACTLY);
      child.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), heightSpec);
    }
    // Computed after measuring so it uses the panel's real height.
    this.slideRange = this.slideableView.getMeasuredHeight() - this.panelHeight;
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    if (this.firstLayout) {
      // Maps the recorded state to an offset: expanded 1, anchored anchorPoint, anything else 0.
      this.slideOffset = this.slideState == PanelState.EXPANDED ? 1.0F : this.slideState == PanelState.ANCHORED ? this.anchorPoint : 0.0F;
      this.firstLayout = false;
    }
    for (int i = 0; i < 2; i++) {
      View child = getChildAt(i);
      int top = getPaddingTop();
      if (child == this.slideableView) {
        top = computePanelTopPosition(this.slideOffset);
      } else if (!this.isSlidingUp && !this.overlay) {
        top += this.panelHeight;
      }
      child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
    // Runs after the children are placed because it compares their new tops and bottoms.
    updateObscuredViewVisibility();
  }

  private boolean isDragViewUnder(int x, int y)
  {
    // Screen coordinates are compared so the check works even when dragView is nested deeper than
    // a direct child.
    int[] viewLocation = new int[2];
    int[] parentLocation = new int[2];
    this.dragView.getLocationOnScreen(viewLocation);
    getLocationOnScreen(parentLocation);
    int screenX = parentLocation[0] + x;
    int screenY = parentLocation[1] + y;
    return (screenX >= viewLocation[0]) && (screenX < viewLocation[0] + this.dragView.getWidth())
        && (screenY >= viewLocation[1]) && (screenY < viewLocation[1] + this.dragView.getHeight());
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    int action = ev.getActionMasked();
    // Once a gesture has been given up, the rest of it goes to the children. Only a new
    // ACTION_DOWN can take it back.
    if (!isEnabled() || (this.isUnableToDrag && (action != MotionEvent.ACTION_DOWN))) {
      this.dragHelper.cancel();
      return super.onInterceptTouchEvent(ev);
    }
    if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
      this.dragHelper.cancel();
      return false;
    }
    float x = ev.getX();
    float y = ev.getY();
    if (action == MotionEvent.ACTION_DOWN) {
      // Each new gesture re-enables dragging and records where it started, for the move checks
      // below.
      this.isUnableToDrag = false;
      this.initialMotionX = x;
      this.initialMotionY = y;
    } else if (action == MotionEvent.ACTION_MOVE) {
      float adx = Math.abs(x - this.initialMotionX);
      float ady = Math.abs(y - this.initialMotionY);
      // A sideways move, or one that did not start on the drag view, is left to the children.
      if (((ady > this.dragHelper.getTouchSlop()) && (adx > ady)) || !isDragViewUnder((int)this.initialMotionX, (int)this.initialMotionY)) {
        this.dragHelper.cancel();
        this.isUnableToDrag = true;
        return false;
      }
    }
    // ViewDragHelper decides whether the vertical move has passed its slop and should be captured.
    return this.dragHelper.shouldInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    if (!isEnabled() || this.isUnableToDrag) {
      return super.onTouchEvent(ev);
    }
    // Returning true keeps this view receiving the rest of the gesture.
    this.dragHelper.processTouchEvent(ev);
    return true;
  }

  @Override
  public void computeScroll()
  {
    // continueSettling moves the panel one step. Invalidating again brings the next frame until it
    // reports that settling is done.
    if (this.dragHelper.continueSettling(true)) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }
}
