// Stand-in for Google Mobile Ads (play-services-ads 19.x).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad; the library binds it to this view.
     */
    public void setNativeAd(NativeAd ad) {}
}
