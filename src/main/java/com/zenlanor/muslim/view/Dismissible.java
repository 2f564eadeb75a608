package com.zenlanor.muslim.view;

/**
 * Implementers say whether the sticky layout takes over a vertical drag.
 */
public interface Dismissible
{
  boolean isSticky();
}
