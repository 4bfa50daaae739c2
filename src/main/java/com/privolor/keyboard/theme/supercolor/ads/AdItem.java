/*
 * Base type for ad list entries: isEmpty, isNativeAd and isUnifiedAd test the runtime subclass,
 * while isReady and isFailed return false unless a subclass overrides them.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public abstract class AdItem {
    public boolean isReady() {
        return false;
    }
    public boolean isFailed() { return false;}
    public boolean isEmpty() {
        return this instanceof EmptyAdItem;
    }
    public boolean isNativeAd() {
        return this instanceof NativeAdItem;
    }

    public boolean isUnifiedAd() {
        return this instanceof UnifiedAdItem;
    }
}
