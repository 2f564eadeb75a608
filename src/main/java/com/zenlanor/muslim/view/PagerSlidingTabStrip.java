/*
 * Builds a row of tabs inside a horizontal scroll view from the ViewPager's adapter. The
 * indicator, underline and dividers are drawn in onDraw rather than as views. setViewPager must
 * come first, since notifyDataSetChanged reads pager. currentPosition, positionOffset,
 * selectedTab, scrollToChild and updateTabStyles are package-private. The strip is passed to
 * PageChangeListener and TabHolder.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.muslim.StyleableIds;

/**
 * One tab per page of a ViewPager, with an indicator under the current page that follows the
 * scroll. A tap on a tab shows its page. Each tab holds its title twice (TabHolder): in the text
 * colour and, shown only on the selected tab, in the selected text colour. Attrs
 * (StyleableIds.pagerSlidingTabStrip): pstsIndicatorColor, pstsUnderlineColor, pstsDividerColor,
 * pstsIndicatorHeight, pstsUnderlineHeight, pstsDividerPadding, pstsTabPaddingLeftRight,
 * pstsScrollOffset, pstsTabBackground, pstsShouldExpand, pstsTextAllCaps.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView
{
  /**
   * The owner's listener, told every page event after the strip.
   */
  public ViewPager.OnPageChangeListener delegatePageListener;
  /**
   * The scroll view's only child; its child i is the tab for page i.
   */
  final LinearLayout tabsContainer;
  ViewPager pager;
  /**
   * The page whose tab the indicator starts from in onDraw.
   */
  int currentPosition = 0;
  /**
   * Read by onDraw: 0 keeps the indicator on currentPosition, and larger values slide it toward
   * the next tab.
   */
  float positionOffset = 0.0F;
  /**
   * The tab whose secondaryView, in the selected colour, is shown.
   */
  int selectedTab = 0;
  private final PageChangeListener pageListener = new PageChangeListener(this);
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int indicatorColor;
  private int underlineColor;
  private int dividerColor;
  private int indicatorHeight;
  private int underlineHeight;
  private int dividerPadding;
  private final int tabPadding;
  /**
   * How far from the left edge scrollToChild keeps the target tab.
   */
  private final int scrollOffset;
  private final int tabBackground;
  private final boolean shouldExpand;
  private final boolean textAllCaps;
  private final float textSize;
  private int textColor = 0xFF666666;
  private int selectedTextColor = 0xFF000000;
  /**
   * Last position passed to scrollTo, so repeated scroll events with the same target do not scroll
   * again.
   */
  private int lastScrollX = 0;

  public PagerSlidingTabStrip(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // fillViewport lets weighted tabs stretch to the strip's width when they would be narrower.
    setFillViewport(true);
    // Scroll views skip onDraw unless this is cleared, and the indicator is drawn there.
    setWillNotDraw(false);
    this.tabsContainer = new LinearLayout(context);
    addView(this.tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    float density = getResources().getDisplayMetrics().density;
    TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.pagerSlidingTabStrip);
    // The indices follow the attr order given in the class comment.
    this.indicatorColor = ta.getColor(0, 0xFF666666);
    this.underlineColor = ta.getColor(1, 0x1A000000);
    this.dividerColor = ta.getColor(2, 0x1A000000);
    // The dp defaults are scaled by density and truncated: at density 2 the indicator is 16 px.
    this.indicatorHeight = ta.getDimensionPixelSize(3, (int)(8 * density));
    this.underlineHeight = ta.getDimensionPixelSize(4, (int)(2 * density));
    this.dividerPadding = ta.getDimensionPixelSize(5, (int)(12 * density));
    this.tabPadding = ta.getDimensionPixelSize(6, (int)(24 * density));
    this.scrollOffset = ta.getDimensionPixelSize(7, (int)(52 * density));
    this.tabBackground = ta.getResourceId(8, 0);
    this.shouldExpand = ta.getBoolean(9, true);
    this.textAllCaps = ta.getBoolean(10, false);
    ta.recycle();
    // The text size is fixed at 16sp and is not read from the attrs.
    this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
  }

  /**
   * Takes over the pager's page change listener and makes one tab per page.
   */
  public final void setViewPager(ViewPager pager)
  {
    this.pager = pager;
    // Replaces any listener already on the pager; the owner's own listener goes in
    // delegatePageListener instead.
    pager.setOnPageChangeListener(this.pageListener);
    // Call again whenever the adapter's page count or titles change.
    notifyDataSetChanged();
  }

  /**
   * Rebuilds the tabs from the pager's adapter.
   */
  public final void notifyDataSetChanged()
  {
    this.tabsContainer.removeAllViews();
    // A null adapter gives zero tabs, and onDraw then draws nothing.
    PagerAdapter adapter = this.pager.getAdapter();
    int count = adapter != null ? adapter.getCount() : 0;
    for (int i = 0; i < count; i++) {
      addTab(i, adapter.getPageTitle(i));
    }
    // Both start on the pager's current page, so the indicator and the selected colour agree after
    // a rebuild.
    this.currentPosition = this.selectedTab = this.pager.getCurrentItem();
    updateTabStyles();
  }

  /** Divider colour. */
  public final void setDividerColor(int color)
  {
    this.dividerColor = color;
    invalidate();
  }

  /** Indicator height in pixels. */
  public final void setIndicatorHeight(int height)
  {
    this.indicatorHeight = height;
    invalidate();
  }

  /** Indicator colour. */
  public final void setIndicatorColor(int color)
  {
    this.indicatorColor = color;
    invalidate();
  }

  /** Space in pixels above and below each divider. */
  public final void setDividerPadding(int padding)
  {
    this.dividerPadding = padding;
    invalidate();
  }

  /** Text colour of the tabs. */
  public final void setTextColor(int color)
  {
    this.textColor = color;
    updateTabStyles();
  }

  /** Text colour of the selected tab. */
  public final void setSelectedTextColor(int color)
  {
    this.selectedTextColor = color;
    updateTabStyles();
  }

  private void addTab(final int position, CharSequence title)
  {
    FrameLayout tab = new FrameLayout(getContext());
    TabHolder holder = new TabHolder(this);
    holder.primaryView = new TextView(getContext());
    holder.secondaryView = new TextView(getContext());
    // Both copies get the same text, caps and size, so stacked in the frame they cover the same
    // spot and differ only in colour and visibility.
    for (TextView text : new TextView[] { holder.primaryView, holder.secondaryView }) {
      text.setText(title);
      text.setGravity(Gravity.CENTER);
      text.setSingleLine();
      text.setAllCaps(this.textAllCaps);
      text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
      tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    tab.setTag(holder);
    tab.setFocusable(true);
    tab.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Each listener captures its own position; the tab styles then change through the pager's
        // page events, not here.
        PagerSlidingTabStrip.this.pager.setCurrentItem(position);
      }
    });
    tab.setPadding(this.tabPadding, 0, this.tabPadding, 0);
    // 0 means the background attr was not set, so the tab keeps no background.
    if (this.tabBackground != 0) {
      tab.setBackgroundResource(this.tabBackground);
    }
    // With shouldExpand, width 0 and weight 1 share the strip equally among tabs. Otherwise each
    // tab wraps its title, and the strip scrolls when they are wider.
    this.tabsContainer.addView(tab, position, this.shouldExpand
        ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F)
        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
  }

  void updateTabStyles()
  {
    for (int i = 0; i < this.tabsContainer.getChildCount(); i++) {
      TabHolder holder = (TabHolder)this.tabsContainer.getChildAt(i).getTag();
      holder.primaryView.setTextColor(this.textColor);
      holder.secondaryView.setTextColor(this.selectedTextColor);
      // Swapping visibility switches the colour shown, without touching the text or the layout of
      // either copy.
      holder.primaryView.setVisibility(i == this.selectedTab ? View.INVISIBLE : View.VISIBLE);
      holder.secondaryView.setVisibility(i == this.selectedTab ? View.VISIBLE : View.INVISIBLE);
    }
  }

  void scrollToChild(int position, int offset)
  {
    // Nothing to scroll to before any tab exists.
    if (this.tabsContainer.getChildCount() == 0) {
      return;
    }
    // Example: tab left 300, offset 0, scrollOffset 104. position > 0, so the strip scrolls to 196
    // and the tab sits 104 px from the edge. The first tab with offset 0 scrolls to its own left
    // edge.
    int newScrollX = this.tabsContainer.getChildAt(position).getLeft() + offset;
    if ((position > 0) || (offset > 0)) {
      newScrollX -= this.scrollOffset;
    }
    if (newScrollX != this.lastScrollX) {
      this.lastScrollX = newScrollX;
      scrollTo(newScrollX, 0);
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    int count = this.tabsContainer.getChildCount();
    if (count == 0) {
      return;
    }
    int height = getHeight();
    // currentPosition must be a valid tab index here; count is at least 1 by this point.
    View currentTab = this.tabsContainer.getChildAt(this.currentPosition);
    float left = currentTab.getLeft();
    float right = currentTab.getRight();
    // Between two pages the indicator lies between their tabs.
    if ((this.positionOffset > 0.0F) && (this.currentPosition < count - 1)) {
      View nextTab = this.tabsContainer.getChildAt(this.currentPosition + 1);
      // Linear blend. Example: offset 0.25, current left 0, next left 200 gives left 50.
      left = this.positionOffset * nextTab.getLeft() + (1.0F - this.positionOffset) * left;
      right = this.positionOffset * nextTab.getRight() + (1.0F - this.positionOffset) * right;
    }
    this.paint.setColor(this.indicatorColor);
    // The indicator is drawn first, so the underline, drawn next, covers its bottom
    // underlineHeight pixels.
    canvas.drawRect(left, height - this.indicatorHeight, right, height, this.paint);
    this.paint.setColor(this.underlineColor);
    // The underline spans the whole tab row, which can be wider than the visible strip.
    canvas.drawRect(0, height - this.underlineHeight, this.tabsContainer.getWidth(), height, this.paint);
    this.paint.setColor(this.dividerColor);
    // count - 1 dividers, one at the right edge of each tab but the last, inset by dividerPadding
    // at top and bottom.
    for (int i = 0; i < count - 1; i++) {
      View tab = this.tabsContainer.getChildAt(i);
      canvas.drawLine(tab.getRight(), this.dividerPadding, tab.getRight(), height - this.dividerPadding, this.paint);
    }
  }
}
