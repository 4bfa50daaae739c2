/*
 * Robolectric tests of the app's ad code: AdsManager and its native buffer, the interstitial and
 * rewarded loaders, banner requests, ad view rendering and the analytics each ad event sends. The
 * MobileAds, FirebaseAnalytics, AppEventsLogger, FlurryAgent and Adjust classes used here record
 * requests and events in static fields, and MobileAds.failLoads makes loads fail. setUp clears
 * those records and the AdsManager singleton so no test sees another's state. Ad callbacks run on
 * the main looper, so tests idle it, and await polls a condition for up to five seconds.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import animated.wallpapers.future.clock.widget.R;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationViewModel;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesViewModel;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppViewModel;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.videocarousel.CarouselViewModel;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperAdViewModel;
import com.privolor.keyboard.theme.utils.AdFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Flowable;

/** The ad jobs of issue 5, tried through the app's ad classes and the Google Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AdsManager keeps a static instance. Nulling it through reflection makes getInstance
        // build a fresh manager, so loaded ads and buffers from an earlier test cannot leak in.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MobileAds.failLoads = false;
        MobileAds.lastRequest = null;
        FirebaseAnalytics.EVENTS.clear();
        AppEventsLogger.EVENTS.clear();
        FlurryAgent.EVENTS.clear();
        Adjust.EVENTS.clear();
        // Loads the app's remote-config defaults, which supply values the ad code reads, such as
        // the native buffer size.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @After
    public void tearDown() {
        // Resets the static flag even when a test fails partway through.
        MobileAds.failLoads = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that never holds fails with
            // "timed out" after about five seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static <T> T first(Flowable<T> stream) {
        AtomicReference<T> got = new AtomicReference<>();
        // The subscription is never disposed, because only the first value matters. RxJava never
        // emits null, so a null reference means nothing has arrived yet.
        stream.subscribe(got::set);
        await(() -> got.get() != null);
        return got.get();
    }

    private NativeAdBuffer filledBuffer() {
        NativeAdBuffer buffer = AdsManager.getInstance(app).getNativeAd();
        idle(); // the prefetch fills the buffer up to its remote size (2)
        return buffer;
    }

    private View render(UnifiedAdItem item) {
        return new NativeAdPresenter(app).createUnifiedAdView(item.unifiedAd, R.layout.admob_native_carousel);
    }

    private static long count(String event) {
        return FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals(event)).count();
    }

    /**
     * Adjust events carry tokens taken from string resources, so the resource is resolved before
     * comparing.
     */
    private boolean adjusted(int token) {
        return Adjust.EVENTS.stream().anyMatch(e -> e.eventToken.equals(app.getString(token)));
    }

    @Test
    public void nativeAdReachesEachScreenAdSource() {
        // One ad is fetched and rendered. Its headline and call to action must reach the view, and
        // exactly one show_admob_native event must be logged to Firebase, with matching Flurry and
        // Adjust events.
        UnifiedAdItem carousel = first(new CarouselViewModel(app).observeAdsNative(true));
        View view = render(carousel);
        assertEquals("Stand-in ad", ((TextView) view.findViewById(R.id.headline)).getText().toString());
        assertEquals("Open", ((TextView) view.findViewById(R.id.call_to_action)).getText().toString());
        assertEquals(1, count("show_admob_native"));
        assertTrue(FlurryAgent.EVENTS.stream().anyMatch(e -> e.startsWith("show_admob_native ")));
        assertTrue(adjusted(R.string.event_adjust_admob_native_show));

        // Other screens' ad sources draw from the same AdsManager, so the carousel's ad, not yet
        // consumed, comes back again.
        assertSame("the awaited ad stays the fresh one", carousel, first(new MoreThemesViewModel(app).getMoreThemesNativeAd()));
        assertTrue(first(new PremiumAppViewModel(app).getAdStream()).isUnifiedAd());
        CustomizationViewModel customization = new CustomizationViewModel(app);
        await(() -> customization.getNativeAd().getValue() != null);
        assertTrue(customization.getNativeAd().getValue().isUnifiedAd());
    }

    @Test
    public void bufferServesFreshFirstThenCyclesSeenAndDropsClickedSeen() {
        NativeAdBuffer buffer = filledBuffer();
        UnifiedAdItem a = first(buffer.getNativeAd(true));
        assertSame("a fresh ad stays until consumed", a, first(buffer.getNativeAd(true)));
        assertFalse(a.clickable);

        // From here on no new ad can load, so after consumeFirst the buffer must fall back on what
        // it already holds.
        MobileAds.failLoads = true;
        buffer.consumeFirst();
        idle();
        UnifiedAdItem b = first(buffer.getNativeAd(true));
        assertNotSame("fresh before seen", a, b);
        assertFalse("serving a fresh ad leaves the seen ones alone", a.clickable);

        buffer.consumeFirst();
        idle();
        // With a and then b consumed and no fresh ad available, getNativeAd alternates over the
        // seen ads, first a and then b. A seen ad served again becomes clickable, as b now is.
        assertSame("seen ads cycle when no fresh one", a, first(buffer.getNativeAd(true)));
        assertSame(b, first(buffer.getNativeAd(true)));
        assertTrue(b.clickable);

        // Clicking b's call to action removes b from the seen ads, leaving a as the only one
        // served.
        render(b).findViewById(R.id.call_to_action).performClick();
        assertSame("a clicked seen ad is removed", a, first(buffer.getNativeAd(true)));
        assertSame(a, first(buffer.getNativeAd(true)));

        // With loads working again, a prefetch brings a fresh ad. It is served ahead of the seen a
        // and starts out not clickable.
        MobileAds.failLoads = false;
        buffer.prefetch();
        idle();
        UnifiedAdItem fresh = first(buffer.getNativeAd(true));
        assertNotSame(a, fresh);
        assertFalse(fresh.clickable);
    }

    @Test
    public void emptyBufferPrefetchesEveryStepDisplays() {
        MobileAds.failLoads = true;
        NativeAdBuffer buffer = filledBuffer();
        assertNotNull("the buffer loads when built", MobileAds.lastRequest);
        // With every load failing, only every second display sends a new request: none on displays
        // 1 and 3, one on displays 2 and 4, as display % 2 == 0 encodes.
        for (int display = 1; display <= 4; display++) {
            MobileAds.lastRequest = null;
            buffer.getNativeAd(true);
            idle();
            assertEquals("display " + display, display % 2 == 0, MobileAds.lastRequest != null);
        }
    }

    @Test
    public void interstitialShowsAtStartAndOnApplyKeyboard() {
        AdsManager manager = AdsManager.getInstance(app);
        // init loads both interstitials. Once the looper is idled, showStartupAd's status passes
        // through READY and ends at CLOSED, with one show event logged.
        manager.init();
        List<AdStatus> startup = new ArrayList<>();
        manager.getStartupAd().getStatusSubject().subscribe(startup::add);
        manager.showStartupAd();
        idle();
        assertTrue(startup.contains(AdStatus.READY));
        assertEquals(AdStatus.CLOSED, startup.get(startup.size() - 1));
        assertEquals(1, count("show_admob_interstitial"));

        InterstitialAdLoader apply = manager.getNonStartupAd();
        assertTrue("loaded at init", apply.isLoaded());
        apply.showAd();
        assertEquals(2, count("show_admob_interstitial"));
        // idleFor also runs work due within the next 200 ms of looper time, not only work due now.
        // The reload after close is expected within that window.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue("reloads after close", apply.isLoaded());
    }

    @Test
    public void interstitialLoadFailureShowsNothing() {
        // With failLoads set before init, the startup ad ends in ERROR and showing the non-startup
        // ad logs nothing.
        MobileAds.failLoads = true;
        AdsManager manager = AdsManager.getInstance(app);
        manager.init();
        manager.showStartupAd();
        idle();
        assertEquals(AdStatus.ERROR, manager.getStartupAd().getStatusLiveData().getValue());
        manager.getNonStartupAd().showAd();
        assertEquals(0, count("show_admob_interstitial"));
    }

    @Test
    public void rewardedAdLoadsShowsAndGrantsReward() {
        // The ad loads to READY and is shown in a throwaway activity, after which a reward result
        // exists and the status is CLOSED. A second load with failures switched on ends in ERROR.
        RewardedAdLoader loader = new RewardsViewModel(app).getAdManager();
        loader.loadAd();
        idle();
        assertEquals(AdStatus.READY, loader.getAdStatus().getValue());
        loader.show(Robolectric.buildActivity(Activity.class).setup().get());
        idle();
        assertNotNull(loader.getAdResult().getValue());
        assertEquals(AdStatus.CLOSED, loader.getAdStatus().getValue());

        MobileAds.failLoads = true;
        loader.loadAd();
        idle();
        assertEquals(AdStatus.ERROR, loader.getAdStatus().getValue());
    }

    @Test
    public void nativeClicksCountTowardSessionLimit() {
        // Clicks are counted per session in ThemeSettings, so the count is reset first.
        ThemeSettings.resetSessionClicks(app);
        View view = render(first(filledBuffer().getNativeAd(true)));
        View cta = view.findViewById(R.id.call_to_action);
        cta.performClick();
        cta.performClick();
        assertEquals(2, ThemeSettings.getAdsClicksThisSession(app));
        assertFalse(ThemeSettings.isAdsLimitReached(app));
        // Under these settings two clicks stay under the session limit and the third reaches it.
        // Every click still logs click_admob_native.
        cta.performClick();
        assertTrue("past the limit natives are hidden", ThemeSettings.isAdsLimitReached(app));
        assertEquals(3, count("click_admob_native"));
    }

    @Test
    public void withoutConsentRequestsCarryNonPersonalisedExtra() {
        // Without consent to personalised ads, the native and wallpaper requests carry npa = "1"
        // in the AdMob extras. With consent, the rewarded request has no AdMob extras bundle at
        // all.
        AdFlags.disablePersonalisedAds(app);
        AdsManager.getInstance(app).getNativeAd();
        // Building the native buffer sends its request at once, so lastRequest already holds it
        // here.
        Bundle extras = ((PublisherAdRequest) MobileAds.lastRequest).getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
        MobileAds.lastRequest = null;
        new WallpaperAdViewModel(app);
        extras = ((PublisherAdRequest) MobileAds.lastRequest).getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));

        AdFlags.enablePersonalisedAds(app);
        RewardedAdLoader rewarded = new RewardsViewModel(app).getAdManager();
        rewarded.loadAd();
        assertNull(((PublisherAdRequest) MobileAds.lastRequest).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void restrictedDataProcessingIsFlaggedWithOrWithoutConsent() {
        // disableTracking alone sets rdp = 1 on the native request and leaves npa unset. The
        // banner request built below carries both rdp = 1 and npa = "1".
        AdFlags.disableTracking(app);
        AdsManager.getInstance(app).getNativeAd();
        Bundle extras = ((PublisherAdRequest) MobileAds.lastRequest).getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals(1, extras.getInt("rdp"));
        assertNull("consent given: personalised", extras.getString("npa"));

        new BannerAdManager(app, "banner", AdSize.BANNER, "", false, true, null).loadAd();
        extras = ((AdRequest) MobileAds.lastRequest).getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals(1, extras.getInt("rdp"));
        assertEquals("1", extras.getString("npa"));
    }

    @Test
    public void unifiedAdShowsItsBodyAndHidesAssetsItLacks() {
        // An ad that offers only body text. Both renderers must show that text and set the missing
        // icon and price views to INVISIBLE.
        UnifiedNativeAd ad = new UnifiedNativeAd(new AdListener() { }) {
            @Override
            public String getBody() {
                return "Body text";
            }
        };
        for (View view : new View[] {new NativeAdPresenter(app).createUnifiedAdView(ad, R.layout.admob_native_carousel),
                new NativeAdRenderer(app).createUnifiedAdView(ad, R.layout.admob_native_carousel)}) {
            assertEquals("Body text", ((TextView) view.findViewById(R.id.body)).getText().toString());
            assertEquals("no icon", View.INVISIBLE, view.findViewById(R.id.app_icon).getVisibility());
            assertEquals("no price", View.INVISIBLE, view.findViewById(R.id.price).getVisibility());
        }
    }

    @Test
    public void placeholderLoadersBeforeInitLoadNothing() {
        // Before init, the startup loader and NativeAdLoader.INSTANCE neither load nor send any
        // request.
        InterstitialAdLoader startup = AdsManager.getInstance(app).getStartupAd();
        startup.loadAd();
        NativeAdLoader.INSTANCE.loadAd();
        idle();
        assertFalse(startup.isLoaded());
        assertNull(MobileAds.lastRequest);
    }

    @Test
    public void paidEventReachesRevenueTrackerAndAnalytics() {
        UnifiedAdItem item = first(filledBuffer().getNativeAd(true));
        // 250000 micros in USD is 250000 / 1000000 = 0.25 USD. The item keeps the micros for
        // ranking, Firebase logs two revenue events, AppEventsLogger logs a 0.25 USD purchase and
        // Adjust records 0.25 as revenue.
        item.unifiedAd.onPaidEventListener.onPaidEvent(new AdValue(1, "USD", 250000));
        assertEquals("buffer ranks ads by revenue", 250000, item.valueMicros);
        assertEquals(1, count("paid_ad_impression"));
        assertEquals(1, count("user_rev_impression_real"));
        assertTrue(AppEventsLogger.EVENTS.contains("purchase 0.25 USD"));
        assertTrue(adjusted(R.string.event_adjust_user_rev_impression));
        assertEquals(0.25, Adjust.EVENTS.get(Adjust.EVENTS.size() - 1).revenue, 0);

        // An empty currency code must still be logged rather than throw, which adds a second
        // paid_ad_impression.
        item.unifiedAd.onPaidEventListener.onPaidEvent(new AdValue(1, "", 1000));
        assertEquals("an unknown currency is logged, not thrown", 2, count("paid_ad_impression"));
    }
}
