/*
 * Creates a single process-wide holder on first request, and builds its tracker once in the
 * private constructor. Callers reach the tracker through getInstance().getTracker().
 */
package com.zenlanor.muslim.analytics;

import com.zenlanor.muslim.analytics.providers.FlurryAnalyticsTracker;
import com.zenlanor.muslim.analytics.providers.NoOpAnalyticsTracker;

/**
 * Holds the app's tracker chain: Flurry, ended by the no-op tracker.
 */
public final class AnalyticsTracker {

	private static AnalyticsTracker instance;

	private final EventTracker tracker;

	private AnalyticsTracker() {
		tracker = new FlurryAnalyticsTracker(new NoOpAnalyticsTracker());
	}

	/**
	 * Synchronized so that two threads calling this at the same time cannot each create an
	 * instance.
	 */
	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public final EventTracker getTracker() {
		return tracker;
	}
}
