/*
 * Wraps a framework Fragment added to a real activity, and a support Fragment, with the one-letter
 * factories. It checks that the wrappers' calls match the fragments' own state: activity, tag,
 * arguments, retain-instance, user-visible hint and starting an activity.
 */
package com.google.android.gms.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentWrapperTest {

    @Test
    public void wrappersForwardToTheirFragment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so the wrapper sees its activity and tag.
        activity.getFragmentManager().beginTransaction().add(fragment, "tag").commitNow();
        e wrapper = d.a(fragment);
        // k.a unwraps the object returned by a(), and the test expects the very same activity
        // instance back.
        assertSame(activity, k.a(wrapper.a()));
        assertEquals("tag", wrapper.g());
        assertTrue(wrapper.l());
        assertNull(wrapper.d());
        wrapper.c(true);
        assertTrue(fragment.getRetainInstance());
        Intent intent = new Intent("x");
        wrapper.a(intent);
        // Robolectric records started intents, so the same instance must come back from the
        // shadow.
        assertSame(intent, shadowOf(activity).getNextStartedActivity());
        // A null fragment is expected to give a null wrapper rather than throw.
        assertNull(d.a((Fragment) null));

        android.support.v4.app.Fragment support = new android.support.v4.app.Fragment();
        Bundle args = new Bundle();
        support.setArguments(args);
        e supportWrapper = o.a(support);
        assertSame(args, supportWrapper.b());
        supportWrapper.d(false);
        assertFalse(support.getUserVisibleHint());
        supportWrapper.c(true);
        assertTrue(supportWrapper.f());
        assertFalse(supportWrapper.l());
        // The support fragment was never added to an activity, so this unwrapped value is expected
        // to be null.
        assertNull(k.a(supportWrapper.k()));
    }
}
