package com.zenlanor.muslim.view;

/**
 * Callback with no arguments, invoked through onFinished.
 */
public abstract interface FinishListener
{
  public abstract void onFinished();
}
