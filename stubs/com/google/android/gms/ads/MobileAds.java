// Stand-in for Google Mobile Ads (play-services-ads 19.x): the ad service. Loads answer on the main thread; a test may set failLoads
// to make every load fail (error 3, no fill) and read the last request sent.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public static boolean failLoads;
    public static Object lastRequest;

    public static void answer(Object request, Runnable loaded, Runnable failed) {
        lastRequest = request;
        new Handler(Looper.getMainLooper()).post(failLoads ? failed : loaded);
    }
}
