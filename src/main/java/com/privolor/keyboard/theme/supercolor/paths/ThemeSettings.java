/*
 * Keeps the app's persistent flags, counters and small JSON values in key-value storage, mostly as
 * static getter and setter pairs around one key each. Most keys live in the default multiprocess
 * preferences. The click marks, keyboard app, first button, main feature, color,
 * downloaded-wallpaper flag, reminder flag and test deeplink count use the platform's default
 * SharedPreferences instead, so each key must be read from the store it was written to. Lists of
 * reward items and wallpapers are kept as Gson JSON strings. applyRewardTimers derives deadlines
 * and finished states for a chain of rewards, and the paired live wallpaper is taken from a string
 * resource or the loaded config response.
 */
package com.privolor.keyboard.theme.supercolor.paths;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import animated.wallpapers.future.clock.widget.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.ads.RemoteAdConfig;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.reward.RewardPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, and the class keeps no in-memory state; every value lives in one of the
 * two preference stores.
 */
public class ThemeSettings {

    public static final String PREF_KEY_MAIN_SCREEN_SEEN = "key_pref_main_screen_seen";
    public static final String PREF_KEY_DAILY_REWARDS_SEEN = "key_pref_daily_rewards_seen";
    /**
     * Holds the installed-app count captured by saveFirstTimeInstalledApps; the default of 0 means
     * no count has been captured yet.
     */
    private static final String PREF_KEY_PREV_INSTALL_COUNT = "key_pref_prev_install_count";
    private static final String PREF_KEY_ALLOW_PREMIUM_FEATURES = "key_pref_allow_premium_features";
    private static final String PREF_KEY_PREMIUM_FEATURES_GRANT_FULL = "key_pref_premium_features_grant_full";
    private static final String PREF_KEY_REWARDS_SCREEN_ENABLED = "key_pref_rewards_screen_enabled";
    private static final String PREF_KEY_REWARD_ITEMS = "key_pref_reward_items";
    private static final String PREF_KEY_CURRENT_REWARD = "key_pref_current_reward";
    /**
     * These three per-session counters are zeroed by resetSessionClicks. The two lifetime counts
     * below are kept separately and are not reset there.
     */
    private static final String PREF_KEY_NATIVE_ADS_CLICKS_THIS_SESSION = "key_pref_native_ads_clicks_this_session";
    private static final String PREF_KEY_ADS_CLICKS_THIS_SESSION = "key_pref_ads_clicks_this_session";
    private static final String PREF_KEY_INTERSTITIAL_ADS_CLICKS_THIS_SESSION = "key_pref_interstitial_ads_clicks_this_session";
    private static final String PREF_KEY_NATIVE_AD_CLICK_COUNT = "key_pref_native_ad_click_count";
    public static final String PREF_KEY_INTERSTITIAL_CLICK_COUNT = "key_pref_interstitial_click_count";
    private static final String PREF_KEY_MORE_WALLPAPERS = "key_pref_more_wallpapers";
    private static final String PREF_KEY_INSTALL_COUNT_JOB_TOTAL_RUNS = "key_pref_install_count_job_total_runs";
    private static final String PREF_KEY_SPLIT_11_ENABLED = "key_pref_split11_enabled";
    /**
     * The five click marks from here on are stored in the platform's default SharedPreferences,
     * not in the multiprocess store.
     */
    private static final String KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW = "key_pref_click_popup_exit_apply_lw";
    private static final String KEY_PREF_CLICK_GET_KEYBOARD = "key_pref_click_get_keyboard";
    private static final String KEY_PREF_CLICK_SET_KEYBOARD = "key_pref_click_set_keyboard";
    private static final String KEY_PREF_CLICK_APPLY_WALLPAPER = "key_pref_click_apply_wallpaper";
    private static final String KEY_PREF_CLICK_SET_WALLPAPER = "key_pref_click_set_wallpaper";
    /**
     * The Unity wallpaper keys come in pairs, one for the applied wallpaper and one for the
     * preview. The getters give each key its own default.
     */
    public static final String PREF_KEY_UNITY_WALLPAPER_3D_ENABLED = "pref_key_unity_wallpaper_3d_enabled";
    public static final String PREF_KEY_UNITY_WALLPAPER_PATH = "pref_key_unity_wallpaper_path";
    public static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_3D_ENABLED = "pref_key_unity_wallpaper_preview_3d_enabled";
    public static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_PATH = "pref_key_unity_wallpaper_preview_path";
    public static final String PREF_KEY_UNITY_WALLPAPER_SHORTNAME = "pref_key_unity_wallpaper_shortname";
    public static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_SHORTNAME = "pref_key_unity_wallpaper_preview_shortname";
    public static final String PREF_KEY_UNITY_WALLPAPER_VFX_TOUCH_ENABLED = "pref_key_unity_wallpaper_vfx_touch_enabled";
    public static final String PREF_KEY_UNITY_WALLPAPER_VFX_BG_ENABLED = "pref_key_unity_wallpaper_vfx_bg_enabled";
    public static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED =
            "pref_key_unity_wallpaper_preview_vfx_touch_enabled";
    public static final String PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED =
            "pref_key_unity_wallpaper_preview_vfx_bg_enabled";
    public static final String PREF_KEY_VFX_TOUCH_HINT_COMPLETE = "pref_key_vfx_touch_hint_complete";
    private static final String KEYBOARD_APP = "keyboardapp";
    public static final String KEY_PREF_TEST_DEEPLINK_COUNT = "key_pref_test_deeplink_count";


    public static void setMainScreenSeen(Context context, boolean seen) {
        // Like most setters here, this opens an editor on the default multiprocess preferences,
        // puts one value and calls apply.
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_MAIN_SCREEN_SEEN, seen);
        editor.apply();
    }

    public static boolean isMainScreenSeen(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_MAIN_SCREEN_SEEN, false);
    }

    public static void setDailyRewardsSeen(Context context, boolean seen) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_DAILY_REWARDS_SEEN, seen);
        editor.apply();
    }

    public static boolean isDailyRewardsSeen(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_DAILY_REWARDS_SEEN, false);
    }

    /**
     * This only ever sets the flag to true; nothing in this class sets it back to false.
     */
    public static void enableRewardsScreen(Context context) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_REWARDS_SCREEN_ENABLED, true);
        editor.apply();
    }

    public static boolean isRewardsScreenEnabled(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_REWARDS_SCREEN_ENABLED, false);
    }

    public static void setAllowPremiumFeatures(Context context, boolean allow) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_ALLOW_PREMIUM_FEATURES, allow);
        editor.apply();
    }

    /**
     * Defaults to false, so premium features stay off until setAllowPremiumFeatures stores true.
     */
    public static boolean isAllowPremiumFeatures(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_ALLOW_PREMIUM_FEATURES, false);
    }

    public static void setPremiumFeaturesGrantFull(Context context, boolean allow) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_PREMIUM_FEATURES_GRANT_FULL, allow);
        editor.apply();
    }

    public static boolean isPremiumFeaturesGrantFull(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_PREMIUM_FEATURES_GRANT_FULL, false);
    }

    /**
     * Reads the JSON list written by saveRewardItems. The default "[]" gives an empty list on a
     * fresh install. If parsing throws, the exception is reported with the raw JSON attached as a
     * custom key, and a new empty ArrayList is returned instead of propagating the error.
     */
    public static List<RewardItem> getRewardItems(Context context) {
        String STORAGE_KEY = PREF_KEY_REWARD_ITEMS;
        String json = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(STORAGE_KEY, "[]");
        try {
            // The anonymous TypeToken subclass keeps the ArrayList<RewardItem> type argument
            // available at runtime, so Gson builds RewardItem objects rather than generic maps.
            return new Gson().fromJson(json, new TypeToken<ArrayList<RewardItem>>() {
            }.getType());
        } catch (Exception e) {
            CrashReporter.logException(e);
            CrashReporter.setCustomKey("readRewardItems", json);
            return new ArrayList<>();
        }
    }

    public static void saveRewardItems(Context context, List<RewardItem> items) {
        String STORAGE_KEY = PREF_KEY_REWARD_ITEMS;

        // The whole list is serialized and replaces the stored JSON; earlier items are not merged
        // in.
        String json = new Gson().toJson(items);

        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(STORAGE_KEY, json);
        editor.apply();
    }

    public static AppAttrib getCurrentReward(Context context) {
        // The default "{}" parses into an AppAttrib with no fields set. The checks below then turn
        // a parse failure, a null result or an object whose isEmpty() is true into
        // AppAttrib.EMPTY.
        String json = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_CURRENT_REWARD, "{}");
        Gson gson = new Gson();
        // Starting from EMPTY means a parse exception, which is only logged, still leaves a usable
        // value to check.
        AppAttrib result = AppAttrib.EMPTY;
        try {
            result = gson.fromJson(json, AppAttrib.class);
        } catch (Exception e) {
            Log.e("ThemeSettings", "readCurrentReward", e);
        }
        if (result == null || result.isEmpty()) result = AppAttrib.EMPTY;
        return result;
    }

    public static int incrementAdsClicksThisSession(Context context) {
        // This is a read followed by a separate write, and it returns the new value. A stored 2
        // becomes 3, which is saved and returned.
        int count = getAdsClicksThisSession(context) + 1;
        setAdsClicksThisSession(context, count);
        return count;
    }

    public static int getAdsClicksThisSession(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(PREF_KEY_ADS_CLICKS_THIS_SESSION, 0);
    }

    public static void setAdsClicksThisSession(Context context, int clicks) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_ADS_CLICKS_THIS_SESSION, clicks);
        editor.apply();
    }

    /** Session start (WaveApp.onCreate): the click counters count this session only. */
    public static void resetSessionClicks(Context context) {
        // All three session counters are zeroed, while the lifetime native and interstitial counts
        // keep their values.
        setAdsClicksThisSession(context, 0);
        setNativeAdsClicksThisSession(context, 0);
        setInterstitialAdsClicksThisSession(context, 0);
    }

    /** No purchase removes the ads in this app. */
    public static boolean isAdFree(Context context) {
        return false;
    }

    public static boolean isAdsLimitReached(Context context) {
        // Only the overall session counter is compared with the remote limit; the native and
        // interstitial counters are not. With a limit of 3, the third click makes this true, and a
        // limit of 0 makes it true from the start of a session.
        return getAdsClicksThisSession(context) >= RemoteAdConfig.getGlobalClicksToDisableNatives();
    }

    public static int incrementNativeAdsClicksThisSession(Context context) {
        int count = getNativeAdsClicksThisSession(context) + 1;
        setNativeAdsClicksThisSession(context, count);
        return count;
    }

    public static int getNativeAdsClicksThisSession(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(PREF_KEY_NATIVE_ADS_CLICKS_THIS_SESSION, 0);
    }

    public static void setNativeAdsClicksThisSession(Context context, int clicks) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_NATIVE_ADS_CLICKS_THIS_SESSION, clicks);
        editor.apply();
    }

    /**
     * This updates the per-session interstitial counter, not the lifetime count handled by
     * incrementInterstitialClickCount.
     */
    public static int incrementInterstitialAdsClicks(Context applicationContext) {
        int count = getInterstitialAdsClicksThisSession(applicationContext) + 1;
        setInterstitialAdsClicksThisSession(applicationContext, count);
        return count;
    }

    public static void setInterstitialAdsClicksThisSession(Context context, int clicks) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_INTERSTITIAL_ADS_CLICKS_THIS_SESSION, clicks);
        editor.apply();
    }

    public static int getInterstitialAdsClicksThisSession(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(PREF_KEY_INTERSTITIAL_ADS_CLICKS_THIS_SESSION, 0);
    }

    /**
     * Updates the lifetime native count, which resetSessionClicks does not touch.
     */
    public static int incrementNativeAdClicks(Context context) {
        int count = getNativeAdClickCount(context) + 1;
        setNativeAdClickCount(context, count);
        return count;
    }

    public static int getNativeAdClickCount(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(PREF_KEY_NATIVE_AD_CLICK_COUNT, 0);
    }

    private static void setNativeAdClickCount(Context context, int count) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_NATIVE_AD_CLICK_COUNT, count);
        editor.apply();
    }

    /**
     * Lifetime interstitial count; its key is public, so other code can read the same value
     * directly.
     */
    public static int incrementInterstitialClickCount(Context context) {
        int count = getInterstitialClickCount(context) + 1;
        setInterstitialClickCount(context, count);
        return count;
    }

    public static int getInterstitialClickCount(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(PREF_KEY_INTERSTITIAL_CLICK_COUNT, 0);
    }

    private static void setInterstitialClickCount(Context context, int count) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_INTERSTITIAL_CLICK_COUNT, count);
        editor.apply();
    }

    public static void saveMoreWallpapers(Context context, List<AppAttrib> wallpapers) {
        // The list replaces any previous JSON under the key; nothing from the earlier list is
        // kept.
        String json = new Gson().toJson(wallpapers);

        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_KEY_MORE_WALLPAPERS, json);
        editor.apply();
    }

    public static List<AppAttrib> getMoreWallpapers(Context context) {
        String STORAGE_KEY = PREF_KEY_MORE_WALLPAPERS;
        String json = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(STORAGE_KEY, "[]");
        // There is no try/catch here, unlike getRewardItems, so a malformed stored string makes
        // Gson throw to the caller.
        return new Gson().fromJson(json, new TypeToken<List<AppAttrib>>() {
        }.getType());
    }

    public static int getInstallCountJobTotalRuns(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(PREF_KEY_INSTALL_COUNT_JOB_TOTAL_RUNS, 0);
    }

    public static void setInstallCountJobTotalRuns(Context context, int count) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_INSTALL_COUNT_JOB_TOTAL_RUNS, count);
        editor.apply();
    }

    public static int getPrevInstallCount(Context context) {
        // Returns 0 until a count is stored; saveFirstTimeInstalledApps treats that 0 as "not yet
        // captured".
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getInt(PREF_KEY_PREV_INSTALL_COUNT, 0);
    }

    public static void setPrevInstallCount(Context context, int count) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_KEY_PREV_INSTALL_COUNT, count);
        editor.apply();
    }

    public static void setSplit11Enabled(Context context, boolean enabled) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_SPLIT_11_ENABLED, enabled);
        editor.apply();
    }

    public static void markClickPopupExitApplyLw(Context context) {
        // Each mark only sets its flag to true, and nothing in this class clears it; the matching
        // is-method reads the same key with a default of false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW, true).apply();
    }

    public static boolean isClickPopupExitApplyLw(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                KEY_PREF_CLICK_POPUP_EXIT_APPLY_LW, false);
    }

    public static void markClickSetKeyboard(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                KEY_PREF_CLICK_SET_KEYBOARD, true).apply();
    }

    public static boolean isClickSetKeyboard(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                KEY_PREF_CLICK_SET_KEYBOARD, false);
    }

    public static void markClickSetWallpaper(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                KEY_PREF_CLICK_SET_WALLPAPER, true).apply();
    }

    public static boolean isClickSetWallpaper(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                KEY_PREF_CLICK_SET_WALLPAPER, false);
    }

    public static void markClickGetKeyboard(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                KEY_PREF_CLICK_GET_KEYBOARD, true).apply();
    }

    public static boolean isClickGetKeyboard(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                KEY_PREF_CLICK_GET_KEYBOARD, false);
    }

    public static void markClickApplyWallpaper(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                KEY_PREF_CLICK_APPLY_WALLPAPER, true).apply();
    }

    public static boolean isClickApplyWallpaper(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                KEY_PREF_CLICK_APPLY_WALLPAPER, false);
    }


    public static void setUnityWallpaper3dEnabled(Context context, boolean unity3dBgEnabled) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_UNITY_WALLPAPER_3D_ENABLED, unity3dBgEnabled);
        editor.apply();
    }

    public static boolean isUnityWallpaper3dEnabled(Context context) {
        // Defaults to true, so the 3D wallpaper counts as enabled until false is stored.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_3D_ENABLED, true);
    }

    public static void setUnityWallpaperPath(Context context, String unityPath) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_KEY_UNITY_WALLPAPER_PATH, unityPath);
        editor.apply();
    }

    public static String getUnityWallpaperPath(Context context) {
        // An empty string means no path has been stored.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_UNITY_WALLPAPER_PATH, "");
    }

    public static void setUnityWallpaperPreview3dEnabled(Context context, boolean unity3dBgEnabled) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_3D_ENABLED, unity3dBgEnabled);
        editor.apply();
    }

    public static boolean isUnityWallpaperPreview3dEnabled(Context context) {
        // Preview flags are stored separately from the applied-wallpaper flags, so changing one
        // does not affect the other.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_3D_ENABLED, true);
    }

    public static void setUnityWallpaperPreviewPath(Context context, String unityPath) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_KEY_UNITY_WALLPAPER_PREVIEW_PATH, unityPath);
        editor.apply();
    }

    public static String getUnityWallpaperPreviewPath(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_UNITY_WALLPAPER_PREVIEW_PATH, "");
    }

    public static void setUnityWallpaperShortname(Context context, String shortname) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_KEY_UNITY_WALLPAPER_SHORTNAME, shortname);
        editor.apply();
    }

    public static String getUnityWallpaperShortname(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_UNITY_WALLPAPER_SHORTNAME, "");
    }

    public static void setUnityWallpaperPreviewShortname(Context context, String shortname) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_KEY_UNITY_WALLPAPER_PREVIEW_SHORTNAME, shortname);
        editor.apply();
    }

    public static String getUnityWallpaperPreviewShortname(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_UNITY_WALLPAPER_PREVIEW_SHORTNAME, "");
    }

    public static void setUnityWallpaperVfxTouchEnabled(Context context, boolean unityVfxTouchEnabled) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_UNITY_WALLPAPER_VFX_TOUCH_ENABLED, unityVfxTouchEnabled);
        editor.apply();
    }

    public static boolean isUnityWallpaperVfxTouchEnabled(Context context) {
        // The applied wallpaper's touch and background vfx flags default to false, while the
        // preview versions below default to true.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_VFX_TOUCH_ENABLED, false);
    }

    public static void setUnityWallpaperVfxBgEnabled(Context context, boolean unityVfxBgEnabled) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_UNITY_WALLPAPER_VFX_BG_ENABLED, unityVfxBgEnabled);
        editor.apply();
    }

    public static boolean isUnityWallpaperVfxBgEnabled(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_VFX_BG_ENABLED, false);
    }

    public static void setUnityWallpaperPreviewVfxTouchEnabled(Context context, boolean unityVfxTouchEnabled) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED, unityVfxTouchEnabled);
        editor.apply();
    }

    public static boolean isUnityWallpaperPreviewVfxTouchEnabled(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_TOUCH_ENABLED, true);
    }

    public static void setUnityWallpaperPreviewVfxBgEnabled(Context context, boolean unityVfxBg) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED, unityVfxBg);
        editor.apply();
    }

    public static boolean isUnityWallpaperPreviewVfxBgEnabled(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_UNITY_WALLPAPER_PREVIEW_VFX_BG_ENABLED, true);
    }

    public static void setVfxTouchHintComplete(Context context, boolean vfxTouchHintComplete) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_VFX_TOUCH_HINT_COMPLETE, vfxTouchHintComplete);
        editor.apply();
    }

    public static boolean isVfxTouchHintComplete(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_VFX_TOUCH_HINT_COMPLETE, false);
    }

    public static String getKeyboardApp(Context context) {
        // Read from the platform's default SharedPreferences; returns an empty string until
        // setKeyboardApp stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEYBOARD_APP, "");
    }

    public static void setKeyboardApp(Context context, String value) {
        // Null and empty values are ignored, so this method can replace a stored keyboard app but
        // cannot clear it.
        if (value == null || "".equals(value)) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEYBOARD_APP, value).apply();
    }

    public static void setUserDownloadedLw(Context context, boolean userDownloadedLw) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean("key_pref_user_downloaded_lw", userDownloadedLw).
                apply();
    }

    public static boolean isUserDownloadedLw(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_pref_user_downloaded_lw", false);
    }

    /**
     * Starts from the string resource and uses the config's premium app title instead only when a
     * config is loaded and that title is non-empty.
     */
    public static String getBestThemeText(Context context) {
        String defaultText = context.getString(R.string.best_theme_text);
        ConfigResponse response = ConfigResponse.load(context);
        if (response == null) {
            return defaultText;
        }

        String text = defaultText;
        if (!StringUtils.isEmpty(response.premium_app_title)) {
            text = response.premium_app_title;
        }

        return text;
    }

    /**
     * Changes the given items in place and returns the same list. The first item's deadline is the
     * rewards start time plus 20 minutes. Each later item's deadline is its predecessor's claim
     * time plus 24 hours, set once the predecessor has claimedAt > 0. An item counts as finished
     * once its deadline has passed (later items also need the predecessor to be claimed), or
     * whenever it is unlocked.
     */
    public static List<RewardItem> applyRewardTimers(Context context, List<RewardItem> rewardItems) {
        long now = System.currentTimeMillis();
        // For example, rewards started at time T give the first item a deadline of T + 1,200,000
        // ms.
        long initialDeadline = RewardPrefs.getRewardsStartTime(context) + TimeUnit.MINUTES.toMillis(20);
        long DAY_MILLIS = TimeUnit.HOURS.toMillis(24);


        if (rewardItems.size() > 0) {
            RewardItem firstItem = rewardItems.get(0);
            // A stored deadline is kept and only 0 is replaced. The finished test below still
            // compares against initialDeadline, not the stored value.
            if (firstItem.deadline == 0) {
                firstItem.deadline = initialDeadline;
            }

            // Uses >=, so the first item counts as finished exactly at its deadline; later items
            // use the strict > below.
            firstItem.finished = now >= initialDeadline;
            // finished when unlocked
            firstItem.finished = firstItem.finished | firstItem.unlocked;
        }

        if (rewardItems.size() > 1) {
            // Each item reads its predecessor after that predecessor was updated earlier in this
            // same loop, so one call walks the whole chain in order.
            for (int i = 1; i < rewardItems.size(); i++) {
                RewardItem prevItem = rewardItems.get(i - 1);
                RewardItem item = rewardItems.get(i);

                // init deadline
                if (prevItem.claimedAt > 0) {
                    // For example, a predecessor claimed at time C, with no deadline set on this
                    // item yet, gives this item a deadline of C + 86,400,000 ms. A positive
                    // deadline already set is kept.
                    if (item.deadline <= 0)
                        item.deadline = prevItem.claimedAt + DAY_MILLIS;
                }

                if (item.deadline > 0) {
                    // Items with no deadline skip this block and keep their stored finished value
                    // unless they are unlocked. The & on the next line is a plain boolean AND, so
                    // finished requires both a passed deadline and a claimed predecessor.
                    item.finished = now > item.deadline;
                    // requires the previous item to be claimed
                    item.finished = prevItem.claimed & item.finished;
                }

                // unlocked then finished
                if (item.unlocked) {
                    // Unlocking overrides the timer checks above, even when the predecessor has
                    // not been claimed.
                    item.finished = true;
                    if (item.deadline <= 0) {
                        // An unlocked item with no deadline gets the current time, read again here
                        // rather than reusing now. Later calls then see a positive deadline, and
                        // the claim-time rule does not overwrite it.
                        item.deadline = System.currentTimeMillis();
                    }
                }
            }
        }

        return rewardItems;
    }

    public static void setFirstButton(Context context, String firstButton) {
        // Empty values are ignored, so a stored first button can be replaced but not cleared here.
        if (StringUtils.isEmpty(firstButton))
            return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString("firstbutton", firstButton).
                apply();
    }

    public static String getFirstButton(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("firstbutton", "");
    }

    public static void setMainFeature(Context context, String mainFeature) {
        if (StringUtils.isEmpty(mainFeature))
            return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString("mainfeature", mainFeature).
                apply();
    }

    /**
     * True only when the stored main feature is exactly "lw"; the empty default gives false.
     */
    public static boolean isLwMainFeature(Context context) {
        String mainFeature = getMainFeature(context);
        return "lw".equals(mainFeature);
    }

    public static String getMainFeature(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mainfeature", "");
    }

    /**
     * The string resource is used unless it is empty or "none". In that case the config's paired
     * wallpaper shortname is used if it is present. If neither gives a value, the resource text
     * itself is returned, which may be "none" or empty.
     */
    public static String getPairedLwShortname(Context context) {
        String shortname;
        shortname = context.getString(R.string.pairedlw);
        if (StringUtils.isEmpty(shortname) || "none".equals(shortname)) {
            ConfigResponse response = ConfigResponse.load(context);
            // The && chain runs left to right, so response.pairedLW is read only when response is
            // non-null, and its shortname only when pairedLW is non-null.
            boolean hasPairedLW = response != null && response.pairedLW != null
                    && StringUtils.isNotEmpty(response.pairedLW.shortname);
            shortname = hasPairedLW ? response.pairedLW.shortname : shortname;
        }
        return shortname;
    }

    /**
     * Reads only the config, not the string resource that getPairedLwShortname checks first, so
     * the two methods can report different wallpapers.
     */
    public static AppAttrib getPairedLw(Context context) {
        ConfigResponse response = ConfigResponse.load(context);
        boolean hasPairedLW = response != null && response.pairedLW != null
                && StringUtils.isNotEmpty(response.pairedLW.shortname);
        return hasPairedLW ? response.pairedLW : AppAttrib.EMPTY;
    }

    @SuppressLint("ApplySharedPref")
    public static void setColor(Context context, String color) {
        // Empty colors are ignored. The value is written with commit rather than apply, so the
        // write is finished when the method returns; the lint warning about this is suppressed.
        if (StringUtils.isEmpty(color))
            return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString("color", color).
                commit();
    }

    public static String getColor(Context context) {
        // Returns "nocolor" when no color was ever stored, because setColor never writes an empty
        // value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("color", "nocolor");
    }

    public static boolean isNotifRemindWallpaperShown(Context context) {
        // The key constant is declared further down; as a compile-time constant it can be used
        // from any position in the class.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN, false);
    }

    public static void markNotifRemindWallpaperShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN, true)
                .apply();
    }

    private static final String KEY_PREF_NOTIF_REMIND_WALLPAPER_SHOWN = "key_pref_notif_remind_wallpaper_shown";

    private static final String PREF_KEY_INSTALL_REFERRER_READ = "key_pref_install_referrer_read";

    public static boolean isInstallReferrerRead(Context context) {
        // Defaults to false; markInstallReferrerRead is the only method here that sets it, and it
        // only sets true.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_INSTALL_REFERRER_READ, false);
    }

    public static void markInstallReferrerRead(Context context) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY_INSTALL_REFERRER_READ, true);
        editor.apply();
    }

    public static boolean isPairedLwInstalled(Context context) {
        String shortname = ThemeSettings.getPairedLwShortname(context);
        if (StringUtils.isEmpty(shortname))
            return false;
        // Prefixes the shortname to form a package-style name, so "abc" gives
        // "com.privolor.livewallpaper.abc". AppDiskManager then checks whether that app's
        // resources exist.
        String appName = "com.privolor.livewallpaper." + shortname;
        return AppDiskManager.appResourcesExist(context, appName, shortname);
    }
    // TEST

    @SuppressLint("ApplySharedPref")
    public static int incrementTestDeeplinkCount(Context context) {
        // Reads the count, increments it and commits it synchronously, then returns the new count;
        // the first call returns 1.
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                KEY_PREF_TEST_DEEPLINK_COUNT, 0);
        count++;
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putInt(KEY_PREF_TEST_DEEPLINK_COUNT, count).
                commit();
        return count;
    }


    public static void saveFirstTimeInstalledApps(Context context) {
        try {
            // The count is captured only while the stored value is still 0. Only a positive result
            // is stored, so a count of 0 leaves the method free to try again on a later call. Any
            // exception is logged and swallowed.
            boolean isFirstInit = getPrevInstallCount(context) == 0;
            if (!isFirstInit)
                return;

            int restoredInstalledApps = PackageNameUtils.getInstalledAppsCount(context);

            if (restoredInstalledApps > 0) {
                ThemeSettings.setPrevInstallCount(context, restoredInstalledApps);
            }
        } catch (Exception e) {
            Log.e("ThemeSettings", "saveFirstTimeTotalInstalledApps", e);
        }
    }

    private static final String KEY_PREF_RATE_US_DIALOG_SEEN = "key_pref_rate_us_dialog_seen";

    public static boolean isRateUsDialogSeen(Context context) {
        // Defaults to false; setRateUsDialogSeen stores the value in the multiprocess store.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_RATE_US_DIALOG_SEEN, false);
    }

    public static void setRateUsDialogSeen(Context context, boolean rateUsDialogSeen) {
        MultiprocessPreferences.Editor editor = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_PREF_RATE_US_DIALOG_SEEN, rateUsDialogSeen);
        editor.apply();
    }

}
