/*
 * Native fullscreen ad holder with a shared EMPTY instance that has no fields.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public class NativeFullscreenAd {
    public static final NativeFullscreenAd EMPTY = new NativeFullscreenAd();
}
