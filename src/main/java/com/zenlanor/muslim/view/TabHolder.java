/*
 * Holds a tab's two text views together with the strip that owns it.
 */
package com.zenlanor.muslim.view;

import android.widget.TextView;

final class TabHolder
{
  public TextView primaryView;
  public TextView secondaryView;
  final PagerSlidingTabStrip tabStrip;

  TabHolder(PagerSlidingTabStrip tabStrip)
  {
    this.tabStrip = tabStrip;
  }
}
