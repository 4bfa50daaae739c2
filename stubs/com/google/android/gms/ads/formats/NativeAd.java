// Stand-in for Google Mobile Ads (play-services-ads 19.x): legacy native ad formats (install / content ads); the stand-in never serves one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
