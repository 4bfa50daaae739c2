// Stand-in for Google Mobile Ads (play-services-ads 19.x).
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Asset getters of a content ad, all abstract here.
 */
public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();
    public abstract CharSequence getBody();
    public abstract CharSequence getCallToAction();
    public abstract CharSequence getAdvertiser();
    public abstract List<NativeAd.Image> getImages();
    public abstract NativeAd.Image getLogo();
}
