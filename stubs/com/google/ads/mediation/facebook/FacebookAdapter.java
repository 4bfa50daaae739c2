// Stand-in for the Facebook mediation adapter of Google Mobile Ads: used as a class token for network extras.
package com.google.ads.mediation.facebook;

public final class FacebookAdapter {
}
