// Stand-in for Google Mobile Ads (play-services-ads 19.x).
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Asset getters of an app-install ad, all abstract here.
 */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence getHeadline();
    public abstract CharSequence getBody();
    public abstract CharSequence getCallToAction();
    public abstract NativeAd.Image getIcon();
    public abstract List<NativeAd.Image> getImages();
    public abstract CharSequence getPrice();
    public abstract Double getStarRating();
    public abstract CharSequence getStore();
}
