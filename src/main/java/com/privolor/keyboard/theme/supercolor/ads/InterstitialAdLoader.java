/*
 * Drives one interstitial ad through load, show and close, and reports each stage as an AdStatus
 * on both a LiveData and an RxJava subject. Callers call loadAd, wait for READY, then call showAd.
 * The ad listener moves the status to READY, ERROR or CLOSED, and when autoReload is set it starts
 * the next load after a close. The click and close callbacks share lastClickTime, so the seconds
 * from a click to the following close go to analytics together with the click counters kept in
 * ThemeSettings.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class InterstitialAdLoader {

    /**
     * Built by the private constructor, so its ad, context reference and tracker stay null:
     * isLoaded returns false, and loadAd and showAd do nothing.
     */
    public static final InterstitialAdLoader INSTANCE = new InterstitialAdLoader();
    private InterstitialAd interstitialAd;

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            statusLiveData.postValue(AdStatus.CLOSED);
            statusSubject.onNext(AdStatus.CLOSED);
            // Runs before lastClickTime is reset, so the time since the last click is still
            // available. A close with no click since the last reset sends nothing.
            recordAdUsage();
            lastClickTime = 0L;
            if(autoReload){
                // The reload goes through the main-looper handler after 100 ms, so loadAd runs on
                // the main thread.
                mainHandler.postDelayed(() -> loadAd(), 100L);
            }
        }

        @Override
        public void onAdLoaded() {
            // A paid-event listener is attached on every successful load. The context is held
            // weakly and may be null by the time revenue is reported.
            interstitialAd.setOnPaidEventListener(adValue -> {
                AdRevenueTracker.trackAdImpression(contextRef.get(), adValue, interstitialAd.getResponseInfo(), interstitialAd.getAdUnitId());
            });
            statusLiveData.postValue(AdStatus.READY);
            statusSubject.onNext(AdStatus.READY);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e("AdmobInterstitialLoader", "adListener - onAdFailedToLoad " + errorCode);
            statusLiveData.postValue(AdStatus.ERROR);
            statusSubject.onNext(AdStatus.ERROR);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdClicked() {
            // Stored so recordAdUsage can time the visit: a click at 10,000 ms and a close at
            // 52,700 ms give 42,700 ms, reported as 42 seconds because toSeconds truncates.
            lastClickTime = System.currentTimeMillis();
            Context context = contextRef.get();
            if (context != null) {
                ThemeSettings.incrementAdsClicksThisSession(context);
                ThemeSettings.incrementInterstitialClickCount(context);
                ThemeSettings.incrementInterstitialAdsClicks(context);
                ThemeSettings.saveFirstTimeInstalledApps(context);
                StatisticsJobService.scheduleInstallCountJob(context);
            }
            statsTracker.onInterstitialClick(config.networkId);
            super.onAdClicked();
        }
    };

    private Subject<AdStatus> statusSubject;
    private MutableLiveData<AdStatus> statusLiveData = new MutableLiveData<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Context> contextRef;
    private boolean personalizedAds;
    private boolean restrictedDataProcessing;
    private boolean autoReload;
    private String placement;
    private long lastClickTime;
    private AdAnalyticsHelper statsTracker;

    private AdUnitIds config = AdUnitIds.DEFAULT;

    /**
     * Must run on the main thread, because the status LiveData is set with setValue here. A null
     * config keeps AdUnitIds.DEFAULT.
     */
    public InterstitialAdLoader(Context context, String adUnitId, String placement, boolean personalizedAds, boolean restrictedDataProcessing, boolean autoReload, AdUnitIds config) {
        contextRef = new WeakReference<>(context);
        this.personalizedAds = personalizedAds;
        this.placement = placement;
        this.restrictedDataProcessing = restrictedDataProcessing;
        this.autoReload = autoReload;
        if (config != null) {
            this.config = config;
        }
        statsTracker = new AdAnalyticsHelper(context);

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(adListener);

        statusLiveData.setValue(AdStatus.CREATED);
        // The BehaviorSubject replays the latest status to each new subscriber. Serializing it
        // stops onNext calls from different threads from overlapping.
        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        statusSubject.onNext(AdStatus.CREATED);
    }

    private InterstitialAdLoader() {
        statusLiveData.setValue(AdStatus.CREATED);
        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        statusSubject.onNext(AdStatus.CREATED);
    }

    private void recordAdUsage() {
        Context context = contextRef.get();
        if (context == null) return;
        // Zero means there was no click since the last close, so nothing is reported.
        if (lastClickTime <= 0) return;
        long duration = System.currentTimeMillis() - lastClickTime;

        int clickCount = ThemeSettings.getInterstitialClickCount(context) + ThemeSettings.getNativeAdClickCount(context);
        statsTracker.sendElapsedTimeSinceAdClick(placement, TimeUnit.MILLISECONDS.toSeconds(duration), clickCount);
    }

    public LiveData<AdStatus> getStatusLiveData() {
        return statusLiveData;
    }

    public Observable<AdStatus> getStatusSubject() {
        return statusSubject;
    }

    public boolean isLoaded() {
        if (interstitialAd == null) return false;

        // On the main thread the ad itself is asked. Elsewhere the last recorded status is used,
        // and because postValue is delivered later, a very recent change may not show yet.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return interstitialAd.isLoaded();
        } else {
            return AdStatus.READY.equals(statusLiveData.getValue());
        }
    }

    public void loadAd() {
        if (interstitialAd == null) return;
        statusLiveData.postValue(AdStatus.LOADING);
        statusSubject.onNext(AdStatus.LOADING);

        AdRequest.Builder builder = new AdRequest.Builder();
        // the npa flag without personalized-ads consent, the rdp flag for restricted data processing
        if (!personalizedAds || restrictedDataProcessing) {
            Bundle extras = new Bundle();
            if (restrictedDataProcessing) {
                extras.putInt("rdp", 1);
            }
            if (!personalizedAds) {
                extras.putString("npa", "1");
            }
            // An extras bundle is attached only when at least one flag applies. With consent and
            // no restriction, the request carries no AdMob extras.
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        interstitialAd.loadAd(builder.build());
    }

    public void showAd() {
        // Nothing happens unless the ad reports itself loaded. The show statistics are sent only
        // after show() is called.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();

            statsTracker.onInterstitialShow(config.networkId);
            statsTracker.sendActivityStateOnInterstitialShow();
        }
    }

}
