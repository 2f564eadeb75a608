/*
 * Checks that each tracker call shows up as a message logged under the FlurryAgent tag, in the
 * order the calls were made. It also checks that an event's value sets how many times that event
 * is logged: 2 gives two lines, 0 gives none and 1 gives one.
 */
package com.zenlanor.muslim.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.analytics.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Every name the app calls the tracker by ends in the Flurry chain (whose stand-in logs each call). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Collects the messages logged under the FlurryAgent tag, in log order, so the list can be
     * compared with the expected sequence of calls.
     */
    private static List<String> flurryCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void eventsAndSessionsReachFlurryWithValueAsRepeatCount() {
        EventTracker tracker = AnalyticsTracker.getInstance().getTracker();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The log is cleared after the activity is built, so only the tracker calls below are
        // counted.
        ShadowLog.clear();
        // Starting the activity logs two lines, "start session" and "capture uncaught exceptions
        // true".
        tracker.activityStart(activity);
        tracker.sendEvent("ui_action", "view_main", null, 2);
        tracker.trackEvent("ui_action", "main_share", null, 0);
        tracker.logEvent("ui_action", "notify", "label", 1);
        tracker.activityStop(activity);
        assertEquals(List.of("start session", "capture uncaught exceptions true", "event view_main",
                "event view_main", "event notify", "end session"), flurryCalls());
    }
}
