// Stand-in for Google Mobile Ads (play-services-ads 19.x).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
