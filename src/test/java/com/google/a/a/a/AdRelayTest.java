/*
 * Builds b and c with a listener that records each callback, fires every ad event on each, and
 * checks the order and arguments the listener receives. The expected strings pin each event to one
 * listener method.
 */
package com.google.a.a.a;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.a.d;
import com.google.android.gms.ads.a.f;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdRelayTest {

    @Test
    public void bannerAndInterstitialRelaysCallTheirListener() {
        final List<String> calls = new ArrayList<String>();
        // Each listener method appends a distinct word, so the joined list shows both which
        // methods ran and in what order.
        b banner = new b(new a(), new d() {
            public void a() { calls.add("loaded"); }
            public void a(int reason) { calls.add("failed " + reason); }
            public void b() { calls.add("clicked"); }
            public void c() { calls.add("closed"); }
            public void d() { calls.add("left"); }
            public void e() { calls.add("opened"); }
        });
        banner.onAdLoaded();
        banner.onAdFailedToLoad(3);
        banner.onAdOpened();
        banner.onAdClosed();
        banner.onAdLeftApplication();
        // The test expects the single onAdOpened to produce two entries, "opened" then "clicked".
        // That is why the list has six entries for five events.
        assertEquals("[loaded, failed 3, opened, clicked, closed, left]", calls.toString());

        calls.clear();
        c interstitial = new c(new a(), new f() {
            public void f() { calls.add("loaded"); }
            public void b(int reason) { calls.add("failed " + reason); }
            public void g() { calls.add("opened"); }
            public void h() { calls.add("closed"); }
            public void i() { calls.add("left"); }
        });
        interstitial.onAdLoaded();
        interstitial.onAdFailedToLoad(2);
        interstitial.onAdOpened();
        interstitial.onAdClosed();
        interstitial.onAdLeftApplication();
        // The c listener has no click method, so five events give exactly five entries.
        assertEquals("[loaded, failed 2, opened, closed, left]", calls.toString());
    }
}
