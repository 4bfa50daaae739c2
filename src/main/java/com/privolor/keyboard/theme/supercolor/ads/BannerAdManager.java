/*
 * Wraps one AdMob AdView: the constructor configures the view and its listener, and loadAd issues
 * the request with consent extras. Load results are pushed into a state subject that replays the
 * latest value, and banner opens are pushed into an event subject. Impressions, opens and paid
 * events are reported through AdAnalyticsHelper and AdRevenueTracker. Nothing is requested until
 * loadAd is called.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

@SuppressWarnings("WeakerAccess")
public class BannerAdManager {
    private AdView adView;
    private boolean adLoaded;
    private AdUnitIds adConfig = AdUnitIds.DEFAULT;
    /**
     * BehaviorSubject replays the latest state to each new subscriber; toSerialized lets the SDK
     * callbacks emit without overlapping onNext calls.
     */
    private Subject<AdRequestOptions> stateSubject = BehaviorSubject.<AdRequestOptions>create().toSerialized();
    private Subject<AdEvent> eventSubject;
    private long elapsedTime;
    private boolean allowPersonalized;
    private boolean restrictedDataProcessing;
    private AdAnalyticsHelper analyticsHelper;

    // A single instance is created when the class is initialized; it completes its own state subject.
    static {
        new BannerAdManager();
    }

    public BannerAdManager(Context context, String adUnitId, AdSize adSize, String adIdForAnalytics,
                           boolean allowPersonalized, boolean restrictedDataProcessing, AdUnitIds adConfig) {
        // A PublishSubject delivers OPEN only to subscribers that are present when it is emitted.
        eventSubject = PublishSubject
                .<AdEvent>create()
                .toSerialized();
        this.allowPersonalized = allowPersonalized;
        this.restrictedDataProcessing = restrictedDataProcessing;
        analyticsHelper = new AdAnalyticsHelper(context);
        // A null adConfig leaves the field at AdUnitIds.DEFAULT.
        if(adConfig != null) this.adConfig = adConfig;

        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load still emits the default options, so subscribers learn that the
                // request ended.
                notifyState(AdRequestOptions.DEFAULT);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad is loaded.
                adLoaded = true;
                // Set again on every successful load, replacing the previous listener. The
                // response info and unit id are read when the paid event arrives.
                adView.setOnPaidEventListener(adValue -> AdRevenueTracker.trackAdImpression(context, adValue, adView.getResponseInfo(), adView.getAdUnitId()));
                notifyState(AdRequestOptions.forRequest(adView));
                super.onAdLoaded();
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                analyticsHelper.onBannerShow(BannerAdManager.this.adConfig.primaryId);
                super.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                eventSubject.onNext(AdEvent.OPEN);
                // An opened banner counts as an ad click for the session.
                ThemeSettings.incrementAdsClicksThisSession(context);
                analyticsHelper.onBannerClick(BannerAdManager.this.adConfig.primaryId);
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                elapsedTime = 0;
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    private void notifyState(AdRequestOptions state) {
        stateSubject.onNext(state);
    }

    public AdView getAdView() {
        return adView;
    }

    public void loadAd(){
       AdRequest.Builder builder = new AdRequest.Builder();
        // Request non-personalized ads unless personalized ads are allowed; restricted data processing adds its own flag
        if(!allowPersonalized || restrictedDataProcessing){
            Bundle extras = new Bundle();
            if(restrictedDataProcessing){
                extras.putInt("rdp", 1);
            }
            if(!allowPersonalized){
                extras.putString("npa", "1");
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        adView.loadAd(builder.build());
    }

    private BannerAdManager() {
        stateSubject.onComplete();
    }

}
