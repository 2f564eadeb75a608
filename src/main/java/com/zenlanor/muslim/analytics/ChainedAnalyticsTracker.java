/*
 * Sends each tracking call first to an optional delegate sink and then to the subclass hook, in
 * that fixed order, since these methods are final. A null delegate is allowed and simply skipped.
 * logEvent gives the hook only the action and value; category and label reach only the delegate.
 */
package com.zenlanor.muslim.analytics;

import android.content.Context;

public abstract class ChainedAnalyticsTracker implements EventTracker {
	private AnalyticsSink delegate;

	public ChainedAnalyticsTracker(AnalyticsSink delegate) {
		this.delegate = delegate;
	}

	/**
	 * 
	 * @param category Event类型
	 * @param action   Event动作
	 * @param label    Event标签
	 * @param value    Event值
	 */
	@Override
	public final void logEvent(String category, String action, String label, int value) {
		if (delegate != null) {
			delegate.logEvent(category, action, label, value);
		}

		logEventRepeated(action, value);
	}

	@Override
	public final void startSession(Context context) {
		if (delegate != null) {
			delegate.startSession(context);
		}

		onSessionStart(context);
	}

	@Override
	public final void endSession(Context context) {
		if (delegate != null) {
			delegate.endSession(context);
		}

		onSessionEnd(context);
	}

	protected abstract void logEventRepeated(String action, int value);
	protected abstract void onSessionStart(Context context);
	protected abstract void onSessionEnd(Context context);
}
