package com.zenlanor.muslim.analytics;

import android.content.Context;

/**
 * Event sink bounded by session start and end, each given the Context involved.
 */
public interface AnalyticsSink {

	public void startSession(Context context);
	/**
	 * 
	 * @param category Event类型
	 * @param action   Event动作
	 * @param label    Event标签
	 * @param value    Event值
	 */
	public void logEvent(String category, String action, String label, int value);
	public void endSession(Context context);
}
