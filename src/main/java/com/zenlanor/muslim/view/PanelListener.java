package com.zenlanor.muslim.view;

/**
 * Callbacks for a panel opening and for it closing.
 */
public abstract interface PanelListener
{
  public abstract void onPanelOpened();

  public abstract void onPanelClosed();
}
