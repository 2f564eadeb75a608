package com.zenlanor.muslim.view;

/**
 * Asked by CustomeListView for more items once the list has stopped at its end.
 */
public interface LoadMoreListener
{
  public void onLoadMore();
}
