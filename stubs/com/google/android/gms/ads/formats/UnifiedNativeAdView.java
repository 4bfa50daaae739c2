// Stand-in for Google Mobile Ads (play-services-ads 19.x): showing an ad records its impression; its call to action reports a click.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

public final class UnifiedNativeAdView extends NativeAdView {
    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        // Impression fires at once; the library waits until the ad shows.
        ad.adListener.onAdImpression();
        getCallToActionView().setOnClickListener(v -> {
            ad.adListener.onAdClicked();
            ad.adListener.onAdOpened();
            ad.adListener.onAdLeftApplication();
        });
    }
}
