/*
 * Loads a banner ad into the given view and ties the other ad-dependent views to the result. A
 * successful load calls showAll on the shared AdVisibilityNotifier, and a failed load calls
 * hideAll.
 */
package com.zenlanor.muslim.util;

import android.content.Context;

import com.zenlanor.muslim.ads.AdVisibilityNotifier;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public final class AdHelper
{
    public static void loadBanner(Context context, MoPubView moPubView, String adId)
    {
        context.getApplicationContext();
        final AdVisibilityNotifier notifier = AdVisibilityNotifier.getInstance();

        moPubView.setAdUnitId(adId);
        // The listener is attached before loadAd so the load result reaches it. Click, expand and
        // collapse events are ignored.
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener()
        {
            @Override
            public void onBannerLoaded(MoPubView banner)
            {
                notifier.showAll();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
            {
                notifier.hideAll();
            }

            @Override
            public void onBannerClicked(MoPubView banner)
            {
            }

            @Override
            public void onBannerExpanded(MoPubView banner)
            {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner)
            {
            }
        });

        moPubView.loadAd();
    }
}
