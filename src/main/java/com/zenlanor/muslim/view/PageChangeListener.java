package com.zenlanor.muslim.view;

import android.support.v4.view.ViewPager;

final class PageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final PagerSlidingTabStrip tabStrip;

  private PageChangeListener(PagerSlidingTabStrip tabStrip)
  {
    this.tabStrip = tabStrip;
  }

  PageChangeListener(PagerSlidingTabStrip tabStrip, byte b)
  {
    this(tabStrip);
  }

  /**
   * Records the scroll position on the strip, then forwards the event to the strip's own listener.
   */
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    this.tabStrip.currentPosition = position;
    this.tabStrip.positionOffset = positionOffset;

    // Pixel shift equals the current tab width times the fraction scrolled. For example, a 120px
    // tab at 0.25 gives 30px.
    int offsetPixels = (int)(this.tabStrip.tabsContainer.getChildAt(position).getWidth() * positionOffset);
    PagerSlidingTabStrip.access$2600(this.tabStrip, position, offsetPixels);

    this.tabStrip.invalidate();

    if (this.tabStrip.a != null)
      this.tabStrip.a.onPageScrolled(position, positionOffset, positionOffsetPixels);
  }

  public final void onPageScrollStateChanged(int state)
  {
    // On settling, the strip is realigned to the current item with zero offset.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      int currentItem = this.tabStrip.pager.getCurrentItem();
      PagerSlidingTabStrip.access$2600(this.tabStrip, currentItem, 0);
    }
    if (this.tabStrip.a != null)
      this.tabStrip.a.onPageScrollStateChanged(state);
  }

  public final void onPageSelected(int position)
  {
    this.tabStrip.selectedTab = position;
    PagerSlidingTabStrip.access$3000(this.tabStrip);

    if (this.tabStrip.a != null)
      this.tabStrip.a.onPageSelected(position);
  }
}
