package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.a;
import com.google.android.gms.ads.d_2;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class NativeAdLoader extends androidx.lifecycle.v<AdItem> {

    public static final NativeAdLoader INSTANCE = new NativeAdLoader();
    private AdUnitIds config = AdUnitIds.DEFAULT;
    private int adCount = 1;
    private io.reactivex.subjects.c_2<AdItem> resultSubject = io.reactivex.subjects.a.<AdItem>l0().j0();
    private io.reactivex.subjects.c_2<AdStatus> statusSubject;
    private io.reactivex.subjects.c_2<AdEvent> eventSubject;
    private boolean personalizedAds;
    private boolean restrictedDataProcessing;
    private String adUnitId;
    private d_2 adLoader;

    private long adOpenedAt;
    private AdAnalyticsHelper statsTracker;
    private boolean adLoaded;

    public NativeAdLoader(Context context, String adUnitId, String placement, int adCount, boolean personalizedAds, boolean restrictedDataProcessing, AdUnitIds config) {
        statusSubject = io.reactivex.subjects.a.<AdStatus>l0().j0();
        eventSubject = PublishSubject.<AdEvent>l0().j0();
        this.adCount = adCount;
        this.personalizedAds = personalizedAds;
        this.restrictedDataProcessing = restrictedDataProcessing;
        this.adUnitId = placement;
        statsTracker = new AdAnalyticsHelper(context);

        if (config != null) {
            this.config = config;
        }

        d_2.a builder = new d_2.a(context, adUnitId);
        builder.e(nativeAd -> {
            adLoaded = true;
            UnifiedAdItem.UnifiedAdItemBuilder adOpt = UnifiedAdItem.builder();
            adOpt.setAdWithFlag(false, nativeAd);
            UnifiedAdItem adItem = adOpt.build();
            nativeAd.l(adValue -> {
                adItem.timestamp = adValue.c();
                AdRevenueTracker.trackAdImpression(context, adValue, nativeAd.h(), "");
            });
            publishResult(adItem);
        });

        builder.f(new com.google.android.gms.ads.b() {
            @Override
            public void F(int errorCode) {
                Log.d("AdmobNativeLoader", "onAdFailedToLoad errorCode " + errorCode);
                publishResult(EmptyAdItem.instance);
            }

            @Override
            public void C() {
                Log.d("AdmobNativeLoader", "onAdClosed");
                recordAdUsage(context);
                adOpenedAt = 0;
                super.C();
            }

            @Override
            public void W() {
                Log.d("AdmobNativeLoader", "onAdLoaded");
                super.W();
            }

            @Override
            public void Z() {
                Log.d("AdmobNativeLoader", "onAdOpened");
                eventSubject.f(AdEvent.OPEN);
                adOpenedAt = System.currentTimeMillis();

                ThemeSettings.incrementAdsClicksThisSession(context);
                int nativeClicks = ThemeSettings.incrementNativeAdClicks(context);
                ThemeSettings.incrementNativeAdsClicksThisSession(context);
                ThemeSettings.saveFirstTimeInstalledApps(context);
                StatisticsJobService.scheduleInstallCountJob(context);

                statsTracker.onNativeClick(nativeClicks, config.primaryId);
                statusSubject.f(AdStatus.CLICK);

                super.Z();
            }

            @Override
            public void onAdClicked() {
                Log.d("AdmobNativeLoader", "onAdClicked");
                super.onAdClicked();
            }

            @Override
            public void R() {
                Log.d("AdmobNativeLoader", "onAdLeftApplication");
                super.R();
            }

            @Override
            public void J() {
                Log.d("AdmobNativeLoader", "onAdImpression");
                statsTracker.onNativeShow(config.primaryId);
                statusSubject.f(AdStatus.IMPRESSION);
                super.J();
            }
        });

        com.google.android.gms.ads.formats.d_2.a options = new com.google.android.gms.ads.formats.d_2.a();
        options.b(adCount);
        builder.g(options.a());

        adLoader = builder.a();
    }

    private NativeAdLoader() {
        resultSubject.c();
    }

    private void recordAdUsage(Context context) {
        if (context == null) return;
        if (adOpenedAt <= 0) return;
        long duration = System.currentTimeMillis() - adOpenedAt;

        int clickCount = ThemeSettings.getInterstitialClickCount(context) + ThemeSettings.getNativeAdClickCount(context);
        statsTracker.sendElapsedTimeSinceAdClick(adUnitId, TimeUnit.MILLISECONDS.toSeconds(duration), clickCount);
    }

    private void publishResult(AdItem result) {
        m(result);
        resultSubject.f(result);
    }

    public void loadAd() {
        adLoaded = false;
        com.google.android.gms.ads.z.d_2.a builder = new com.google.android.gms.ads.z.d_2.a();
        // non-personalized request: either restricted data processing or the npa flag
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            if (restrictedDataProcessing) {
                extras.putInt("rdp", 1);
            } else {
                extras.putString("npa", "1");
            }
            builder.a(AdMobAdapter.class, extras);
        }
        a fbExtras = new a();
        fbExtras.b(true);
        builder.a(FacebookAdapter.class, fbExtras.a());

        adLoader.c(builder.b());
    }

    public Observable<AdEvent> getEventStream() {
        return eventSubject;
    }

    public Observable<AdItem> getResultStream() {
        return resultSubject.J(io.reactivex.u.b.a.a());
    }

    public Observable<AdStatus> getStatusStream() {
        return statusSubject;
    }

    public boolean hasFreshAd() {
        if (!adLoaded) return false;
        AdItem item = d();
        return (item != null && !item.isEmpty());
    }

    public boolean isReady() {
        return adLoader.a();
    }
}
