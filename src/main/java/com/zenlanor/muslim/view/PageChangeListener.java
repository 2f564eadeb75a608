/*
 * Passes ViewPager page events to a PagerSlidingTabStrip. It stores the position, offset and
 * selected tab on the strip and scrolls or restyles it, then forwards each event to the strip's
 * delegatePageListener when one is set.
 */
package com.zenlanor.muslim.view;

import android.support.v4.view.ViewPager;

final class PageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final PagerSlidingTabStrip tabStrip;

  PageChangeListener(PagerSlidingTabStrip tabStrip)
  {
    this.tabStrip = tabStrip;
  }

  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    this.tabStrip.currentPosition = position;
    this.tabStrip.positionOffset = positionOffset;

    // The pixel offset is a fraction of the current tab's width, so a 200 px tab at offset 0.25
    // gives 50; a tab must exist at every page position.
    int offsetPixels = (int)(this.tabStrip.tabsContainer.getChildAt(position).getWidth() * positionOffset);
    this.tabStrip.scrollToChild(position, offsetPixels);

    this.tabStrip.invalidate();

    if (this.tabStrip.delegatePageListener != null)
      this.tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
  }

  public final void onPageScrollStateChanged(int state)
  {
    // On settling, the strip is realigned to the current item with zero offset.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      int currentItem = this.tabStrip.pager.getCurrentItem();
      this.tabStrip.scrollToChild(currentItem, 0);
    }
    if (this.tabStrip.delegatePageListener != null)
      this.tabStrip.delegatePageListener.onPageScrollStateChanged(state);
  }

  public final void onPageSelected(int position)
  {
    // selectedTab is stored before updateTabStyles so that the restyle uses the new selection.
    this.tabStrip.selectedTab = position;
    this.tabStrip.updateTabStyles();

    if (this.tabStrip.delegatePageListener != null)
      this.tabStrip.delegatePageListener.onPageSelected(position);
  }
}
