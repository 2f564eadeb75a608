/*
 * The states a sliding panel can be in, including dragging and hidden.
 */
package com.zenlanor.muslim.view;

public enum PanelState
{
  EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING;
}
