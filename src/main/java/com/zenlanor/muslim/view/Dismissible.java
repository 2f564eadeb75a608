package com.zenlanor.muslim.view;

/**
 * Implementers show a popup menu and return a boolean result.
 */
public abstract interface Dismissible
{
  public abstract boolean showPopupMenu();
}
