package com.zenlanor.muslim.analytics;

import android.app.Activity;

/**
 * The tracker callers get from AnalyticsTracker. The event and session calls under their other
 * names all go to AnalyticsSink's logEvent, startSession and endSession.
 */
public interface EventTracker extends AnalyticsSink {

	public default void sendEvent(String category, String action, String label, int value) {
		logEvent(category, action, label, value);
	}

	public default void trackEvent(String category, String action, String label, int value) {
		logEvent(category, action, label, value);
	}

	public default void activityStart(Activity activity) {
		startSession(activity);
	}

	public default void activityStop(Activity activity) {
		endSession(activity);
	}
}
