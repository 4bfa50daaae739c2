// Stand-in for Google Mobile Ads (play-services-ads 19.x): a load answers on the main thread; show opens the ad, grants its reward, closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public final class RewardedAd {
    private boolean loaded;
    public OnPaidEventListener onPaidEventListener;

    /**
     * Ad unit id ignored; the library loads from it.
     */
    public RewardedAd(Context context, String adUnitId) {}

    public boolean isLoaded() { return loaded; }
    public ResponseInfo getResponseInfo() { return new ResponseInfo(); }
    public String getMediationAdapterClassName() { return getResponseInfo().getMediationAdapterClassName(); }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        load(request, callback);
    }

    public void loadAd(PublisherAdRequest request, RewardedAdLoadCallback callback) {
        load(request, callback);
    }

    private void load(Object request, RewardedAdLoadCallback callback) {
        MobileAds.answer(request, () -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        }, () -> callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    /**
     * Activity and immersive flag ignored; the library shows the ad over that activity.
     */
    public void show(Activity activity, RewardedAdCallback callback, boolean immersiveMode) {
        loaded = false;
        // like the real SDK, the callbacks come later on the main thread, not inside show()
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onRewardedAdOpened();
            // Fixed reward; the library grants the one set for the ad unit.
            callback.onUserEarnedReward(new RewardItem() {
                public String getType() { return "coins"; }
                public int getAmount() { return 1; }
            });
            callback.onRewardedAdClosed();
        });
    }
}
