// Stand-in for Google Mobile Ads (play-services-ads 19.x): the plain stand-in ad (placeholder headline and call to action, no images).
// Shown in a UnifiedNativeAdView it records an impression; a click on its call to action
// reports clicked / opened / left application to the loader's AdListener.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    final AdListener adListener;
    public OnPaidEventListener onPaidEventListener;

    public UnifiedNativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getHeadline() { return "Stand-in ad"; }
    public String getBody() { return null; }
    public String getCallToAction() { return "Open"; }
    public NativeAd.Image getIcon() { return null; }
    public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
    public String getPrice() { return null; }
    public Double getStarRating() { return null; }
    public String getStore() { return null; }
    public ResponseInfo getResponseInfo() { return new ResponseInfo(); }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
}
