/*
 * Checks rules that several parts of the app share, using Robolectric: the per-session ad click
 * limit, reward items saved as text in multiprocess preferences, the base URL override that
 * content URLs are built from, named versus default multiprocess stores, annotation-based event
 * delivery, and dotted version comparison. Each test calls the real static helpers with the
 * application context and asserts on what they read back. The tests therefore rely on each test
 * getting its own application and preference store.
 */
package com.privolor.keyboard.theme.supercolor.paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;


import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.ads.RemoteAdConfig;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.helper.AppVersion;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.dispatch.annotation.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    /**
     * The Robolectric application, passed to every static settings call; its preferences are what
     * the helpers read and write.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void adClickLimitIsReachedAtTheRemoteLimitAndCountsOneSessionOnly() {
        // Loads the bundled defaults before the limit is read. Without them, Remote Config returns
        // zero for an unset long, and the positive-limit assertion below would fail.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults); // as the start does
        ThemeSettings.resetSessionClicks(ctx);
        long limit = RemoteAdConfig.getGlobalClicksToDisableNatives();
        assertTrue(limit > 0);
        // Clicks limit - 1 times. With a limit of 3, this runs for i = 1 and 2, leaving the count
        // one short so the limit is not yet reached.
        for (int i = 1; i < limit; i++) ThemeSettings.incrementAdsClicksThisSession(ctx);
        assertFalse(ThemeSettings.isAdsLimitReached(ctx));
        // The limit-th general click reaches the limit. The native and interstitial increments
        // give the reset below something to clear.
        ThemeSettings.incrementAdsClicksThisSession(ctx);
        ThemeSettings.incrementNativeAdsClicksThisSession(ctx);
        ThemeSettings.incrementInterstitialAdsClicks(ctx);
        assertTrue(ThemeSettings.isAdsLimitReached(ctx));

        // Resetting clears the general, native and interstitial session counts alike, and the
        // ad-free flag stays off, so reaching the limit in one session does not carry into the
        // next.
        ThemeSettings.resetSessionClicks(ctx); // next start
        assertFalse(ThemeSettings.isAdsLimitReached(ctx));
        assertEquals(0, ThemeSettings.getNativeAdsClicksThisSession(ctx));
        assertEquals(0, ThemeSettings.getInterstitialAdsClicksThisSession(ctx));
        assertFalse(ThemeSettings.isAdFree(ctx));
    }

    @Test
    public void rewardItemsAreStoredAndReadBack() {
        // A wallpaper with only a short name and a portrait preview is enough for a RewardItem to
        // round-trip.
        AppAttrib wallpaper = new AppAttrib();
        wallpaper.shortname = "aurora";
        wallpaper.preview_por = "aurora_por.jpg";
        RewardItem first = new RewardItem(wallpaper);
        first.claimed = true;
        first.claimedAt = 1234L;
        // The second item wraps AppAttrib.EMPTY, which shows that an empty wallpaper is stored and
        // comes back reporting isEmpty.
        ThemeSettings.saveRewardItems(ctx, Arrays.asList(first, new RewardItem(AppAttrib.EMPTY)));

        // Items come back in saved order, keeping their claimed flag and claim time.
        List<RewardItem> read = ThemeSettings.getRewardItems(ctx);
        assertEquals(2, read.size());
        assertEquals("aurora_por.jpg", read.get(0).wallpaper.preview_por);
        assertTrue(read.get(0).claimed);
        assertEquals(1234L, read.get(0).claimedAt);
        assertTrue(read.get(1).wallpaper.isEmpty());

        // Writes unparsable text straight under the key the rewards are kept in. Reading then
        // yields an empty list instead of throwing, and the current reward falls back to the
        // shared AppAttrib.EMPTY instance itself.
        MultiprocessPreferences.getDefaultSharedPreferences(ctx).edit().putString("key_pref_reward_items", "{broken").apply();
        assertTrue(ThemeSettings.getRewardItems(ctx).isEmpty());
        assertSame(AppAttrib.EMPTY, ThemeSettings.getCurrentReward(ctx));
    }

    @Test
    public void cdnOverrideMovesEveryCdnUrl() {
        // With no override set, the base URL is the built-in default.
        assertEquals("https://api.vendor-cdn.example/", CdnUrls.getBaseUrl(ctx));
        // After an override, the live wallpaper path and the preview video URL are both built from
        // the new base; a short name becomes videos/<name>.mp4 under it.
        CdnUrls.updateCdnUrl(ctx, "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/livewallpaper/", CdnUrls.getLivewallpaperUrl(ctx));
        assertEquals("http://127.0.0.1:8080/videos/neon_keys.mp4", PackageNameUtils.getPreviewVideoUrl(ctx, "neon_keys"));
        // An empty string leaves the last override in place rather than clearing it.
        CdnUrls.updateCdnUrl(ctx, "");
        assertEquals("http://127.0.0.1:8080/", CdnUrls.getBaseUrl(ctx));
        // Passing this URL brings the base back to getDefaultBaseUrl, so a URL of this form is not
        // kept as an override.
        CdnUrls.updateCdnUrl(ctx, "https://api.vendor-cdn.example/images/");
        assertEquals(CdnUrls.getDefaultBaseUrl(), CdnUrls.getBaseUrl(ctx));
    }

    @Test
    public void multiprocessPreferencesAreSharedByNameAndKeptApart() {
        // The split name is written to the store named settings_dev and the main-screen flag to
        // the default store; both are reached through MultiprocessPreferences.
        SplitSettings.setSplitName(ctx, "split12");
        ThemeSettings.setMainScreenSeen(ctx, true);
        assertEquals("split12", MultiprocessPreferences.getSharedPreferences(ctx.getApplicationContext(), "settings_dev").getString("split_name", ""));
        assertEquals("split12", SplitSettings.getSplitName(ctx));
        assertTrue(MultiprocessPreferences.getDefaultSharedPreferences(ctx).getBoolean(ThemeSettings.PREF_KEY_MAIN_SCREEN_SEEN, false));
        // The key written to the named store is absent from the default store, which shows the two
        // stores are kept apart.
        assertEquals("", MultiprocessPreferences.getDefaultSharedPreferences(ctx).getString("split_name", ""));
    }

    /**
     * Subscriber for the event test; it records every event it receives, in arrival order.
     */
    public static class Gallery {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void onDownloadEvent(DialogDissmisedEvent event) {
            got.add(event);
        }

        /**
         * Has the same shape as a subscriber but no annotation, so posting its event type must not
         * reach it.
         */
        public void notASubscriber(OpenMoreLiveWallpapersEvent event) {
            got.add(event);
        }
    }

    @Test
    public void eventsReachTheirSubscribersOnly() {
        Gallery gallery = new Gallery();
        // Registering the same object twice still delivers each post once, as the single-element
        // list check below shows.
        EventBus.register(gallery);
        EventBus.register(gallery);
        // An object with no subscriber methods can be registered without error.
        EventBus.register(new Object()); // screens without subscriber methods register too
        DialogDissmisedEvent event = new DialogDissmisedEvent(true, "aurora");
        EventBus.getDefault().post(event);
        // No annotated method in Gallery takes this type, so nothing is recorded.
        EventBus.getDefault().post(new OpenMoreLiveWallpapersEvent());
        assertEquals(Arrays.<Object>asList(event), gallery.got);

        // One unregister undoes both registrations: the next post no longer reaches the object.
        EventBus.unregister(gallery);
        EventBus.getDefault().post(event);
        assertEquals(1, gallery.got.size());
    }

    @Test
    public void appVersionsOrderByMajorMinorPatch() {
        // Parts compare as numbers, not text, which is why 1.10 is later than 1.9.
        assertTrue(new AppVersion("1.62.5").compareTo(new AppVersion("1.62.6")) < 0);
        assertTrue(new AppVersion("1.10").compareTo(new AppVersion("1.9")) > 0);
        assertTrue(new AppVersion("2.0.0").compareTo(new AppVersion("1.99.99")) > 0);
        // Text after the patch number is ignored, so 1.62.6-debug equals 1.62.6.
        assertEquals(0, new AppVersion("1.62.6-debug").compareTo(new AppVersion("1.62.6")));

        // With no keyboard package installed, the check reports false rather than treating the
        // missing version as too low.
        assertFalse(ThemeUtils.isKeyboardVersionBelowMinimum(ctx)); // keyboard not installed
        // Installs the keyboard package at 1.62.5 through the Robolectric package manager shadow.
        // That version is reported as below the minimum, so the minimum lies above 1.62.5.
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = AppConstants.KEYBOARD_PACKAGE_NAME;
        keyboard.versionName = "1.62.5";
        shadowOf(ctx.getPackageManager()).installPackage(keyboard);
        assertTrue(ThemeUtils.isKeyboardVersionBelowMinimum(ctx));
    }
}
