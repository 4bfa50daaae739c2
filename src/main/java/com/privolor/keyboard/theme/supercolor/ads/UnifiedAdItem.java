/*
 * Ad item wrapping a unified native ad and a clickable flag, created only through the builder,
 * whose setAdWithFlag sets both together. valueMicros is not set by the builder and stays 0 until
 * assigned.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class UnifiedAdItem extends AdItem {

    public final UnifiedNativeAd unifiedAd;
    public long valueMicros;
    /**
     * The constructor overwrites this initializer with the builder's value, which also defaults to
     * false.
     */
    public boolean clickable = false;

    public static UnifiedAdItemBuilder builder() {
        return new UnifiedAdItemBuilder();
    }

    private UnifiedAdItem(UnifiedAdItemBuilder builder) {
        unifiedAd = builder.ad;
        clickable = builder.clickable;
    }

    public final static class UnifiedAdItemBuilder {
        private boolean clickable;
        private UnifiedNativeAd ad;

        public UnifiedAdItemBuilder setAdWithFlag(boolean clickable, UnifiedNativeAd ad) {
            this.clickable = clickable;
            this.ad = ad;
            return this;
        }

        public UnifiedAdItem build() {
            return new UnifiedAdItem(this);
        }

        private UnifiedAdItemBuilder() {
        }

    }

}
