/*
 * Callbacks for when a panel is opened and when it is closed.
 */
package com.zenlanor.muslim.view;

public interface PanelListener
{
  void onPanelOpened();

  void onPanelClosed();
}
