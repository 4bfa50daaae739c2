// Stand-in for Google Mobile Ads (play-services-ads 19.x).
package com.google.android.gms.ads.formats;

/**
 * The AdChoices placement is ignored, which the library keeps.
 */
public final class NativeAdOptions {
    public static final class Builder {
        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
