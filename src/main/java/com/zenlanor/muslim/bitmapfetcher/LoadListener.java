package com.zenlanor.muslim.bitmapfetcher;

/**
 * Listener attached to a load task; when set, the task reports progress.
 */
public interface LoadListener
{
}
