package com.zenlanor.muslim.view;

/**
 * Swipe listener that CustomFrameLayout holds.
 */
public interface ImageDetailListener
{
}
