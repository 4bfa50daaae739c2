/*
 * Loads and shows one AdMob rewarded ad at a time and reports progress through LiveData. loadAd
 * sets LOADING, and the load callback then sets READY or ERROR. show plays a loaded ad; the
 * content callback then sets OPENED followed by CLOSED or ERROR, and publishes any earned reward
 * on adResult. Closing or a failure clears rewardedAd, so the next loadAd starts a fresh ad.
 * Status updates use setValue, which LiveData allows only on the main thread, so loadAd must run
 * there.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.lang.ref.WeakReference;

public class RewardedAdLoader {
    private static final String TAG = "AdmobRewardedLoader";

    private boolean personalizedAds;
    private boolean restrictedData;
    private boolean immersiveMode;
    private boolean isLoading;
    /**
     * Held weakly; loadAd gives up once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    private RewardedAd rewardedAd;
    private String adUnitId;
    private MutableLiveData<AdStatus> adStatus;
    private MutableLiveData<RewardItem> adResult;

    static {
        new RewardedAdLoader();
    }

    public RewardedAdLoader(
            Context context, String adUnitId, boolean personalizedAds, boolean restrictedData, boolean immersiveMode) {
        contextRef = new WeakReference<>(context);
        this.personalizedAds = personalizedAds;
        this.restrictedData = restrictedData;
        isLoading = false;
        this.immersiveMode = immersiveMode;
        this.adUnitId = adUnitId;
        initStatus();
    }

    public RewardedAdLoader() {
        initStatus();
    }

    /**
     * Adds AdMob network extras only when needed. Personalized true with restricted false sends a
     * plain request; personalized false with restricted true adds rdp as the int 1 and npa as the
     * string "1".
     */
    private PublisherAdRequest buildAdRequest() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (!personalizedAds || restrictedData) {
            Bundle extras = new Bundle();
            if (restrictedData) {
                extras.putInt("rdp", 1);
            }
            if (!personalizedAds) {
                extras.putString("npa", "1");
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * Status starts at CREATED; adResult holds no value until a reward is earned.
     */
    private void initStatus() {
        adStatus = new MutableLiveData<>();
        adStatus.setValue(AdStatus.CREATED);
        adResult = new MutableLiveData<>();
    }

    public LiveData<RewardItem> getAdResult() {
        return adResult;
    }

    public LiveData<AdStatus> getAdStatus() {
        return adStatus;
    }

    private final RewardedAdCallback contentCallback = new RewardedAdCallback() {

        @Override
        public void onRewardedAdClosed() {
            // Clearing the ad after it closes makes the next loadAd create a new ad instead of
            // reusing the one that was shown.
            adStatus.setValue(AdStatus.CLOSED);
            rewardedAd = null;
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            rewardedAd = null;
            adStatus.setValue(AdStatus.ERROR);
        }

        @Override
        public void onRewardedAdOpened() {
            adStatus.setValue(AdStatus.OPENED);
        }

        @Override
        public void onUserEarnedReward(RewardItem reward) {
            // The reward is published on adResult, separately from the status stream.
            adResult.setValue(reward);
        }
    };

    public void loadAd() {
        if (isLoading) return;
        if (StringUtils.isEmpty(adUnitId)) return;
        Context context = contextRef.get();
        if (context == null) return;
        // A load already in flight, marked by the LOADING status, is not started a second time.
        if (AdStatus.LOADING.equals(adStatus.getValue())) return;

        // A non-null ad here means an earlier ad was never cleared. It is reported, then reused as
        // READY if it is loaded, or dropped and replaced if it is not.
        if (rewardedAd != null) {
            Exception ex = new Exception("Rewarded ad should be null when loading a new one.");
            Log.e(TAG, "load()", ex);
            CrashReporter.logException(ex);
            if (rewardedAd.isLoaded()) {
                adStatus.setValue(AdStatus.READY);
                return;
            } else {
                rewardedAd = null;
            }
        }
        // LOADING is set before the request, so a second loadAd during the load returns early.
        adStatus.setValue(AdStatus.LOADING);
        rewardedAd = new RewardedAd(context, adUnitId);
        rewardedAd.loadAd(buildAdRequest(), loadCallback);
    }

    private final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            super.onRewardedAdFailedToLoad(errorCode);
            rewardedAd = null;
            adStatus.setValue(AdStatus.ERROR);
        }

        @Override
        public void onRewardedAdLoaded() {
            super.onRewardedAdLoaded();
            // Once the ad is READY, a paid-event listener forwards each revenue event to the
            // tracker with the ad's response info and mediation adapter name.
            adStatus.setValue(AdStatus.READY);
            rewardedAd.setOnPaidEventListener(adValue -> AdRevenueTracker.trackAdImpression(contextRef.get(),
                    adValue, rewardedAd.getResponseInfo(), rewardedAd.getMediationAdapterClassName()));
        }
    };


    public void show(Activity activity) {
        // Does nothing unless a loaded ad exists; immersiveMode is passed through to the SDK's
        // show call.
        if (rewardedAd == null) return;
        if (!rewardedAd.isLoaded()) return;
        rewardedAd.show(activity, contentCallback, immersiveMode);
    }


}
