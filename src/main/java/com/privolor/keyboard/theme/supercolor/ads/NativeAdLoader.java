/*
 * Loads unified native ads through one AdLoader and publishes each outcome both as this LiveData's
 * value and on a replaying result subject. Failures are published as EmptyAdItem. A status subject
 * carries CLICK and IMPRESSION, and an event subject carries OPEN. Opening and then closing an ad
 * times the visit for analytics. Each loadAd sends one request with the consent extras and a
 * native-banner extra for the Facebook adapter.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

public class NativeAdLoader extends MutableLiveData<AdItem> {

    /**
     * The private constructor completes the result subject and builds no AdLoader, so this
     * instance's result stream only completes and loadAd does nothing.
     */
    public static final NativeAdLoader INSTANCE = new NativeAdLoader();
    private AdUnitIds config = AdUnitIds.DEFAULT;
    private int adCount = 1;
    /**
     * A BehaviorSubject, so a subscriber that arrives after a load still receives the latest
     * result.
     */
    private Subject<AdItem> resultSubject = BehaviorSubject.<AdItem>create().toSerialized();
    private Subject<AdStatus> statusSubject;
    private Subject<AdEvent> eventSubject;
    private boolean personalizedAds;
    private boolean restrictedDataProcessing;
    private String placement;
    private AdLoader adLoader;

    private long adOpenedAt;
    private AdAnalyticsHelper statsTracker;
    private boolean adLoaded;

    public NativeAdLoader(Context context, String adUnitId, String placement, int adCount, boolean personalizedAds, boolean restrictedDataProcessing, AdUnitIds config) {
        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        eventSubject = PublishSubject.<AdEvent>create().toSerialized();
        this.adCount = adCount;
        this.personalizedAds = personalizedAds;
        this.restrictedDataProcessing = restrictedDataProcessing;
        this.placement = placement;
        statsTracker = new AdAnalyticsHelper(context);

        if (config != null) {
            this.config = config;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forUnifiedNativeAd(nativeAd -> {
            // Marks success for hasFreshAd; loadAd clears it again.
            adLoaded = true;
            UnifiedAdItem adItem = UnifiedAdItem.builder().setAdWithFlag(false, nativeAd).build();
            nativeAd.setOnPaidEventListener(adValue -> {
                // The paid value is written into the already published item, so later sorts in the
                // buffer see it. The ad unit id is reported as an empty string.
                adItem.valueMicros = adValue.getValueMicros();
                AdRevenueTracker.trackAdImpression(context, adValue, nativeAd.getResponseInfo(), "");
            });
            publishResult(adItem);
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdmobNativeLoader", "onAdFailedToLoad errorCode " + errorCode);
                // A failure still publishes a result, so subscribers waiting on one, such as the
                // buffer's in-flight flag, are released.
                publishResult(EmptyAdItem.instance);
            }

            @Override
            public void onAdClosed() {
                Log.d("AdmobNativeLoader", "onAdClosed");
                // Reported before adOpenedAt is reset, so a second close without a new open sends
                // nothing.
                recordAdUsage(context);
                adOpenedAt = 0;
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                Log.d("AdmobNativeLoader", "onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                Log.d("AdmobNativeLoader", "onAdOpened");
                // Clicks are counted here, when the ad opens, not in onAdClicked. The CLICK status
                // lets the buffer drop a clicked seen ad.
                eventSubject.onNext(AdEvent.OPEN);
                adOpenedAt = System.currentTimeMillis();

                ThemeSettings.incrementAdsClicksThisSession(context);
                // The int returned by incrementNativeAdClicks is sent with the click event.
                int nativeClicks = ThemeSettings.incrementNativeAdClicks(context);
                ThemeSettings.incrementNativeAdsClicksThisSession(context);
                ThemeSettings.saveFirstTimeInstalledApps(context);
                StatisticsJobService.scheduleInstallCountJob(context);

                statsTracker.onNativeClick(nativeClicks, config.primaryId);
                statusSubject.onNext(AdStatus.CLICK);

                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                Log.d("AdmobNativeLoader", "onAdClicked");
                super.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("AdmobNativeLoader", "onAdLeftApplication");
                super.onAdLeftApplication();
            }

            @Override
            public void onAdImpression() {
                Log.d("AdmobNativeLoader", "onAdImpression");
                statsTracker.onNativeShow(config.primaryId);
                statusSubject.onNext(AdStatus.IMPRESSION);
                super.onAdImpression();
            }
        });

        NativeAdOptions.Builder options = new NativeAdOptions.Builder();
        // The adCount given to the constructor is passed as the AdChoices placement value.
        options.setAdChoicesPlacement(adCount);
        builder.withNativeAdOptions(options.build());

        adLoader = builder.build();
    }

    private NativeAdLoader() {
        resultSubject.onComplete();
    }

    private void recordAdUsage(Context context) {
        if (context == null) return;
        if (adOpenedAt <= 0) return;
        // Opened at 5,000 ms and closed at 65,900 ms gives 60,900 ms, reported as 60 seconds
        // because toSeconds truncates.
        long duration = System.currentTimeMillis() - adOpenedAt;

        int clickCount = ThemeSettings.getInterstitialClickCount(context) + ThemeSettings.getNativeAdClickCount(context);
        statsTracker.sendElapsedTimeSinceAdClick(placement, TimeUnit.MILLISECONDS.toSeconds(duration), clickCount);
    }

    private void publishResult(AdItem result) {
        // setValue must run on the main thread, so publishResult may only be called from it.
        setValue(result);
        resultSubject.onNext(result);
    }

    public void loadAd() {
        if (adLoader == null) return;
        // Cleared before each request, so hasFreshAd reports false until this request succeeds.
        adLoaded = false;
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // the npa flag without personalized-ads consent, the rdp flag for restricted data processing
        if (!personalizedAds || restrictedDataProcessing) {
            Bundle extras = new Bundle();
            if (restrictedDataProcessing) {
                extras.putInt("rdp", 1);
            }
            if (!personalizedAds) {
                extras.putString("npa", "1");
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        FacebookExtras fbExtras = new FacebookExtras();
        fbExtras.setNativeBanner(true);
        builder.addNetworkExtrasBundle(FacebookAdapter.class, fbExtras.build());

        adLoader.loadAd(builder.build());
    }

    public Observable<AdEvent> getEventStream() {
        return eventSubject;
    }

    public Flowable<AdItem> getResultStream() {
        // Results are delivered on the main thread and buffered without limit if a subscriber
        // falls behind.
        return resultSubject.observeOn(AndroidSchedulers.mainThread()).toFlowable(BackpressureStrategy.BUFFER);
    }

    public Observable<AdStatus> getStatusStream() {
        return statusSubject;
    }

    public boolean hasFreshAd() {
        // True only when a load succeeded since the last loadAd and the current value is a
        // non-empty item.
        if (!adLoaded) return false;
        AdItem item = getValue();
        return (item != null && !item.isEmpty());
    }

    public boolean isLoading() {
        return adLoader.isLoading();
    }
}
