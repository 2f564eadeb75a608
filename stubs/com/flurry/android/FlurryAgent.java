// Stand-in for the Flurry analytics SDK: sends nothing, only writes each call to the log (tag FlurryAgent).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session");
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.d(TAG, "capture uncaught exceptions " + capture);
    }
}
