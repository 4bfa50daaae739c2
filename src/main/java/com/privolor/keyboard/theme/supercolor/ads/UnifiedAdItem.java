package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class UnifiedAdItem extends AdItem {

    public final UnifiedNativeAd unifiedAd;
    public long valueMicros;
    public boolean clickable = false;

    public static UnifiedAdItemBuilder builder() {
        return new UnifiedAdItemBuilder();
    }

    private UnifiedAdItem(UnifiedAdItemBuilder builder) {
        unifiedAd = builder.ad;
        clickable = builder.flag;
    }

    public final static class UnifiedAdItemBuilder {
        private boolean flag;
        private UnifiedNativeAd ad;

        public UnifiedAdItemBuilder setAdWithFlag(boolean flag_, UnifiedNativeAd ad_) {
            flag = flag_;
            ad = ad_;
            return this;
        }

        public UnifiedAdItem build() {
            return new UnifiedAdItem(this);
        }

        private UnifiedAdItemBuilder() {
        }

    }

}
