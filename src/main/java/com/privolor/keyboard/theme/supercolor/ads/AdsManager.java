/*
 * Process-wide holder for the app's ads. init reads consent flags through the application context,
 * creates a startup and a non-startup interstitial loader, and warms up the native ad buffer. The
 * non-startup interstitial is loaded in init unless the preview experiment flag is set; the
 * startup one loads only when showStartupAd runs. Before init, the getters return shared fallback
 * instances, so callers get a non-null object. Consent values are captured when each loader or
 * buffer is built.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.experiments.ExperimentFlags;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.AdFlags;

import java.lang.ref.WeakReference;

public class AdsManager {

    private static AdsManager instance = null;
    /**
     * Creates the singleton on the first call; later calls ignore the context argument and return
     * the same manager.
     */
    public static AdsManager getInstance(Context context_) {
        if (instance==null) instance = new AdsManager(context_);
        return instance;
    }

    private WeakReference<Context> contextRef;

    /**
     * Keeps only the application context, held weakly, so the singleton does not keep an activity
     * alive.
     */
    private AdsManager(Context ctx_) {
        contextRef = new WeakReference<>(ctx_.getApplicationContext());
    }

    private InterstitialAdLoader startupAd;

    private InterstitialAdLoader nonStartupAd;

    private NativeAdBuffer nativeAd;

    private NativeFullscreenAd fullscreenAd;

    /**
     * Assumes the context is still reachable; init checks this before its getString calls.
     */
    private String getString(int resId) {
        return contextRef.get().getString(resId);
    }

    /**
     * Builds the main native buffer with a buffer size of 0 and passes the personalized and
     * restricted-processing flags straight through.
     */
    private NativeAdBuffer buildNativeAd(Context ctx_, boolean ads_, boolean privacy_) {
        String mainAdUnitId = getString(R.string.admob_native_main);
        return NativeAdBuffer.builder(ctx_)
                .setAdUnitId(mainAdUnitId)
                .setPlacement("admob_native_main")
                .setBufferSize(0)
                .setPersonalized(ads_)
                .setRestricted(privacy_)
                .setConfig(AdUnitIds.newBuilder()
                        .setPrimaryId("generic")
                        .build())
                .build();

    }

    public NativeFullscreenAd getFullscreenAd() {
        return fullscreenAd == null ? NativeFullscreenAd.EMPTY : fullscreenAd;
    }

    /**
     * Builds and prefetches the buffer on first use. If the context has been collected, it returns
     * the shared fallback without caching it, so a later call can still build the real buffer.
     */
    public NativeAdBuffer getNativeAd() {
        if (nativeAd == null) {
            Context ctx_ = contextRef.get();
            if (ctx_ == null) return NativeAdBuffer.INSTANCE;
            boolean ads_ = AdFlags.hasPersonalizedAdsConsent(ctx_);
            boolean privacy_ = AdFlags.isRestrictedDataProcessing(ctx_);
            nativeAd = buildNativeAd(ctx_, ads_, privacy_);
            nativeAd.prefetch();
        }
        return nativeAd;
    }

    public InterstitialAdLoader getNonStartupAd() {
        return nonStartupAd == null ? InterstitialAdLoader.INSTANCE : nonStartupAd;
    }

    public InterstitialAdLoader getStartupAd() {
        return startupAd == null ? InterstitialAdLoader.INSTANCE : startupAd;
    }

    /**
     * When the context is gone, logs a message and returns, leaving every loader null so the
     * getters keep returning fallbacks.
     */
    public void init() {
        if (contextRef == null || contextRef.get() == null) {
            CrashReporter.logMessage("MainAdsLoader", "init - Context is null. Skipping.");
            return;
        }
        Context ctx_ = contextRef.get();
        boolean ads_ = AdFlags.hasPersonalizedAdsConsent(ctx_);
        boolean privacy_ = AdFlags.isRestrictedDataProcessing(ctx_);

        AdConfig.getInstance();

        boolean hasPreview = ExperimentFlags.getDefault().hasPreview;


        InterstitialAdLoader loader = InterstitialAdLoader.INSTANCE;

        // premium app interstitial
        String startupAdUnitId = getString(R.string.admob_interstitial_premium_app);
        loader = new InterstitialAdLoader(ctx_,
                startupAdUnitId,
                "admob_interstitial_startup",
                ads_,
                privacy_,
                false,
                AdUnitIds.newBuilder()
                        .setNetworkId("on_start")
                        .build());
        startupAd = loader;



        // basic interstitial
        String nonStartupAdUnitId = getString(R.string.admob_interstitial_apply_keyboard);
        loader = new InterstitialAdLoader(ctx_,
                nonStartupAdUnitId,
                "admob_interstitial_nonstartup",
                ads_,
                privacy_,
                true,
                AdUnitIds.newBuilder()
                        .setNetworkId("non_startup")
                        .build());

        // With the preview experiment on, this interstitial is created but not loaded here.
        if (!hasPreview) {
            loader.loadAd();
        }
        nonStartupAd = loader;

        // Creates and prefetches the native buffer now, unless an earlier getNativeAd call already
        // did.
        getNativeAd();

    }

    public void showStartupAd() {
        // Does nothing until init has created the startup loader.
        if (startupAd != null) {
            // The READY subscription is attached before loadAd so the status produced by this load
            // is observed. firstElement shows the ad once and ends that subscription, and each
            // call adds a new one.
            startupAd.getStatusSubject().filter(AdStatus.READY::equals).firstElement().subscribe(status -> startupAd.showAd());
            startupAd.loadAd();
        }

    }

}
