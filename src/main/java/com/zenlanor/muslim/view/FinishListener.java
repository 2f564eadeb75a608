/*
 * Callback with a single no-argument method, called when something finishes.
 */
package com.zenlanor.muslim.view;

public interface FinishListener
{
  void onFinished();
}
