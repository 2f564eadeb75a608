package com.zenlanor.muslim.view;

/**
 * Told by CustomeListView when its list starts (true) or stops (false) scrolling.
 */
public interface ScrollStateListener
{
  public void onScrollingChanged(boolean scrolling);
}
