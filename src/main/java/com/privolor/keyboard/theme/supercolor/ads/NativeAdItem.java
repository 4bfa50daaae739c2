/*
 * Ad item holding a legacy native ad in a mutable public field.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.NativeAd;

public class NativeAdItem extends AdItem {

    public NativeAd nativeAd;

    public NativeAdItem() {
    }

}
