// Stand-in for Google Mobile Ads (play-services-ads 19.x): the AdMob mediation adapter, used as a class token for network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
