/*
 * Callback contract for an ad's load, show and dismiss transitions.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public interface AdStateListener {
    void onAdLoaded();

    void onAdDismissed();

    void onAdShown();

}
