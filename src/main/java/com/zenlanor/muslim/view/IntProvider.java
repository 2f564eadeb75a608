/*
 * Single-method interface that supplies an int value on demand.
 */
package com.zenlanor.muslim.view;

public interface IntProvider
{
  int getValue();
}
