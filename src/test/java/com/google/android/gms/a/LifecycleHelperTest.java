/*
 * Tests b through a subclass that keeps the callback it is handed, so each test decides when a
 * recording Delegate arrives. The first test makes lifecycle calls before any delegate exists and
 * checks which ones replay, in order, once it arrives. The second test checks the fallback views
 * and button offered while there is no delegate, and that the delegate's own view replaces them.
 */
package com.google.android.gms.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleHelperTest {

    /** Records each lifecycle call it gets. */
    static class Delegate implements a {
        /**
         * Entries are kept in arrival order, and the assertions compare the joined list.
         */
        final List<String> calls = new ArrayList<String>();
        final View view;

        Delegate(View view) {
            this.view = view;
        }

        public void a(Activity activity, Bundle extras, Bundle savedState) { calls.add("inflate"); }
        /**
         * Appends the "k" value so the test can tell which saved bundle was delivered.
         */
        public void a(Bundle savedState) { calls.add("create " + savedState.getString("k")); }
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedState) { calls.add("view"); return view; }
        public void a() { calls.add("start"); }
        public void b() { calls.add("resume"); }
        public void b(Bundle outState) { calls.add("save"); }
        public void c() { calls.add("pause"); }
        public void d() { calls.add("stop"); }
        public void e() { calls.add("destroyView"); }
        public void f() { calls.add("destroy"); }
        public void g() { calls.add("lowMemory"); }
    }

    /** Creates no delegate by itself; the test hands it in through the stored callback. */
    static class Helper extends b<Delegate> {
        l<Delegate> callback;

        @Override
        protected void a(l<Delegate> callback) {
            this.callback = callback;
        }
    }

    @Test
    public void queuedCallsRunInOrderOnceTheDelegateExists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Helper helper = new Helper();
        Bundle saved = new Bundle();
        saved.putString("k", "v");
        helper.a(saved);
        helper.b();
        helper.c();
        // Pause without a delegate drops the queued resume.
        helper.d();
        Bundle out = new Bundle();
        helper.b(out);
        // With no delegate yet, saving is expected to copy back the state handed in earlier, so
        // "v" survives.
        assertEquals("v", out.getString("k"));

        Delegate delegate = new Delegate(new View(activity));
        // Handing over the delegate is expected to replay the calls queued so far.
        helper.callback.a(delegate);
        assertSame(delegate, helper.a());
        helper.c();
        helper.d();
        // The replayed create and start come before the two calls made after the delegate arrived.
        // No pause or resume from before its arrival appears.
        assertEquals("[create v, start, resume, pause]", delegate.calls.toString());
    }

    @Test
    public void withoutDelegateTheFrameOffersPlayServicesUntilTheDelegateViewReplacesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Helper helper = new Helper();
        // No delegate exists yet, so the returned frame is expected to hold only the fallback
        // layout.
        FrameLayout frame = (FrameLayout) helper.a(LayoutInflater.from(activity), null, null);

        LinearLayout fallback = (LinearLayout) frame.getChildAt(0);
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // The fallback texts and the intent are all computed from the same availability status, so
        // the expected values match the helper's choices on this machine.
        assertEquals(GooglePlayServicesUtil.c(activity, status), ((TextView) fallback.getChildAt(0)).getText().toString());
        Button button = (Button) fallback.getChildAt(1);
        assertEquals(GooglePlayServicesUtil.d(activity, status), button.getText().toString());
        // Clicking is expected to start an activity carrying the same data URI as
        // GooglePlayServicesUtil.b's intent.
        button.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GooglePlayServicesUtil.b(activity, status).getData(), started.getData());

        View view = new View(activity);
        helper.callback.a(new Delegate(view));
        // Once the delegate arrives, its view replaces the fallback, leaving exactly one child.
        assertEquals(1, frame.getChildCount());
        assertSame(view, frame.getChildAt(0));
    }
}
