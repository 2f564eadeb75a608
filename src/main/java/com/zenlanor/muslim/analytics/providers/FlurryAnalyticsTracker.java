/*
 * Tracker that records events and sessions with FlurryAgent after passing them to an optional
 * delegate.
 */
package com.zenlanor.muslim.analytics.providers;

import android.content.Context;

import com.zenlanor.muslim.analytics.AnalyticsSink;
import com.zenlanor.muslim.analytics.ChainedAnalyticsTracker;
import com.flurry.android.FlurryAgent;

public final class FlurryAnalyticsTracker extends ChainedAnalyticsTracker {

	private final String apiKey;

	public FlurryAnalyticsTracker(AnalyticsSink delegate) {
		super(delegate);
		apiKey = "YOUR_FLURRY_API_KEY";
	}

	@Override
	public final void logEventRepeated(String action, int value) {
		// An event with value 3 is logged to FlurryAgent three times under its action name; zero
		// or negative values log nothing.
		if (value <= 0) {
			return;
		}

		for (int i = 0; i < value; i++) {
			FlurryAgent.logEvent(action);
		}
	}

	@Override
	public final void onSessionStart(Context context) {
		FlurryAgent.onStartSession(context, apiKey);
		// Uncaught-exception capture is switched on each time a session starts.
		FlurryAgent.setCaptureUncaughtExceptions(true);
	}

	@Override
	public final void onSessionEnd(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
