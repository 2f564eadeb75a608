// Stand-in for the MoPub SDK's banner view: loadAd() shows a plain placeholder banner and reports it loaded; setFailure (a test's own call) makes loads fail.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;
    private MoPubErrorCode failure;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        // No ad network here: every unit shows the same placeholder.
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Makes the following loads fail with the given code (null: they load again). */
    public void setFailure(MoPubErrorCode failure) {
        this.failure = failure;
    }

    public void loadAd() {
        removeAllViews();
        if (failure != null) {
            if (listener != null) {
                listener.onBannerFailed(this, failure);
            }
            return;
        }
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(0xff, 0xe0, 0x82));
        banner.setGravity(Gravity.CENTER);
        banner.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (listener != null) {
            listener.onBannerLoaded(this);
        }
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
