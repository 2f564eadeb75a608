package com.zenlanor.muslim.view;

/**
 * Supplies a single int value through getValue.
 */
public abstract interface IntProvider
{
  public abstract int getValue();
}
