package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.b;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.m;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

import io.reactivex.Observable;
import io.reactivex.subjects.a;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class InterstitialAdLoader {

    public static final InterstitialAdLoader INSTANCE = new InterstitialAdLoader();
    private m adWrapper;

    private final b adListener = new b() {
        @Override
        public void C() {
            statusLiveData.k(AdStatus.CLOSED);
            statusSubject.f(AdStatus.CLOSED);
            recordAdUsage();
            lastClickTime = 0L;
            if(autoReload){
                mainHandler.postDelayed(() -> loadAd(), 100L);
            }
        }

        @Override
        public void W() {
            adWrapper.j(adValue -> {
                AdRevenueTracker.trackAdImpression(contextRef.get(), adValue, adWrapper.c(), adWrapper.b());
            });
            statusLiveData.k(AdStatus.READY);
            statusSubject.f(AdStatus.READY);
        }

        @Override
        public void F(int errorCode) {
            Log.e("AdmobInterstitialLoader", "adListener - onAdFailedToLoad " + errorCode);
            statusLiveData.k(AdStatus.ERROR);
            statusSubject.f(AdStatus.ERROR);
        }

        @Override
        public void Z() {
            super.Z();
        }

        @Override
        public void R() {
            super.R();
        }

        @Override
        public void onAdClicked() {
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

    private io.reactivex.subjects.c_2<AdStatus> statusSubject;
    private androidx.lifecycle.v<AdStatus> statusLiveData = new androidx.lifecycle.v<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Context> contextRef;
    private boolean personalizedAds;
    private boolean restrictedDataProcessing;
    private boolean autoReload;
    private String adUnitId;
    private long lastClickTime;
    private AdAnalyticsHelper statsTracker;

    private AdUnitIds config = AdUnitIds.DEFAULT;

    public InterstitialAdLoader(Context context, String adIdFromLibrary, String adUnitId, boolean personalizedAds, boolean restrictedDataProcessing, boolean autoReload, AdUnitIds config) {
        contextRef = new WeakReference<>(context);
        this.personalizedAds = personalizedAds;
        this.adUnitId = adUnitId;
        this.restrictedDataProcessing = restrictedDataProcessing;
        this.autoReload = autoReload;
        if (config != null) {
            this.config = config;
        }
        statsTracker = new AdAnalyticsHelper(context);

        adWrapper = new m(context);
        adWrapper.h(adIdFromLibrary);
        adWrapper.f(adListener);

        statusLiveData.m(AdStatus.CREATED);
        statusSubject = a.<AdStatus>l0().j0();
        statusSubject.f(AdStatus.CREATED);
    }

    private InterstitialAdLoader() {
        statusLiveData.m(AdStatus.CREATED);
        statusSubject = a.<AdStatus>l0().j0();
        statusSubject.f(AdStatus.CREATED);
    }

    private void recordAdUsage() {
        Context context = contextRef.get();
        if (context == null) return;
        if (lastClickTime <= 0) return;
        long duration = System.currentTimeMillis() - lastClickTime;

        int clickCount = ThemeSettings.getInterstitialClickCount(context) + ThemeSettings.getNativeAdClickCount(context);
        statsTracker.sendElapsedTimeSinceAdClick(adUnitId, TimeUnit.MILLISECONDS.toSeconds(duration), clickCount);
    }

    public LiveData<AdStatus> getStatusLiveData() {
        return statusLiveData;
    }

    public Observable<AdStatus> getStatusSubject() {
        return statusSubject;
    }

    public boolean isLoaded() {
        if (adWrapper == null) return false;

        if (Looper.getMainLooper() == Looper.myLooper()) {
            return adWrapper.d();
        } else {
            return AdStatus.READY.equals(statusLiveData.d());
        }
    }

    public void loadAd() {
        statusLiveData.k(AdStatus.LOADING);
        statusSubject.f(AdStatus.LOADING);

        e_2.a builder = new e_2.a();
        // non-personalized request: either restricted data processing or the npa flag
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            if (restrictedDataProcessing) {
                extras.putInt("rdp", 1);
            } else {
                extras.putString("npa", "1");
            }
            builder.b(AdMobAdapter.class, extras);
        }

        e_2 request = builder.d();
        adWrapper.e(request);
    }

    public void showAd() {
        if (adWrapper != null && adWrapper.d()) {
            adWrapper.l();

            statsTracker.onInterstitialShow(config.networkId);
            statsTracker.sendActivityStateOnInterstitialShow();
        }
    }

}
