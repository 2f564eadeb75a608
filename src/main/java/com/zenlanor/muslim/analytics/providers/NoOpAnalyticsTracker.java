/*
 * Tracker with no delegate and empty hooks, so starting, ending and logging all do nothing.
 */
package com.zenlanor.muslim.analytics.providers;

import android.content.Context;

import com.zenlanor.muslim.analytics.ChainedAnalyticsTracker;

public final class NoOpAnalyticsTracker extends ChainedAnalyticsTracker {
    public NoOpAnalyticsTracker() {
        super(null);
    }

    @Override
    protected final void logEventRepeated(String action, int value) {}
    @Override
    protected final void onSessionStart(Context context) {}
    @Override
    protected final void onSessionEnd(Context context) {}
}
