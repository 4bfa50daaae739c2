/*
 * Robolectric tests for the rest of Main's screens: the suggested-themes list and its offline
 * state, the premium-app detail page, the about and rate-us dialogs, the premium control panel,
 * and the scheduled statistics job. setUp only builds ScreensSupport, so each test that needs Main
 * calls launch itself after setting the state the start must see, such as failing ad loads or an
 * existing purchase. Screens are opened from the menu and checked through the store URLs, dialogs,
 * preferences and analytics events they produce. tearDown resets the static MobileAds.failLoads
 * flag before closing the support.
 */
package com.privolor.keyboard.theme.supercolor.screens;

import static com.privolor.keyboard.theme.supercolor.screens.ScreensSupport.idle;
import static com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.privolor.keyboard.theme.supercolor.callscreen.*;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.morethemes.*;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppDetailFragment;
import com.privolor.keyboard.theme.supercolor.test.ControlPanelPremium;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** More themes, premium app, about, rate us, premium control panel, statistics job. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Built in setUp without launching Main; the statistics test never launches it.
     */
    private ScreensSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ScreensSupport();
    }

    @After
    public void tearDown() {
        // failLoads is static, so it is reset here to keep failing ad loads from reaching the next
        // test.
        MobileAds.failLoads = false;
        support.close();
    }

    @Test
    public void moreThemesListsTheSuggestedThemesOpensTheirDownloadAndSaysWhenOffline() {
        support.launch();
        FragmentMoreThemes f = support.open(R.id.main_menu_more_themes, FragmentMoreThemes.class);
        RecyclerView list = f.getView().findViewById(R.id.rvRecommended);
        MoreThemesAdapter adapter = (MoreThemesAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        // Ad slots become "ad" and one is removed so the order of the real themes can be compared;
        // List.remove drops only the first match, and the next line checks that there is at most
        // one ad.
        adapter.items.forEach(t -> names.add(t.isAd ? "ad" : t.shortname));
        names.remove("ad");
        assertEquals("[ocean_keys, retro_keys, neon_keys]", names.toString());
        assertTrue(adapter.items.stream().filter(t -> t.isAd).count() <= 1);

        // Waits until the layout has bound position 0 before clicking it.
        View first = waitFor(() -> list.getLayoutManager().findViewByPosition(0));
        // Drops older recorded starts so the read after the click sees only the theme's store
        // page.
        support.nextStartedUrl();
        first.performClick();
        assertTrue(support.nextStartedUrl().endsWith("id=com.privolor.keyboard.ocean_keys"));

        ConnectivityManager cm = (ConnectivityManager) support.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check fail, and the screen is then reopened
        // to show that state.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Pops the current screen so open can add a new FragmentMoreThemes.
        support.main.getSupportFragmentManager().popBackStack();
        f = support.open(R.id.main_menu_more_themes, FragmentMoreThemes.class);
        // Offline, the no-internet view is shown and the list holder is gone.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.noInternet).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.recyclerviewHolder).getVisibility());
    }

    @Test
    public void premiumAppPagePlaysItsVideoAndOpensItsStorePage() {
        // its ad bounces forever and a looping 1 s video floods Robolectric's looper: no ad, a missing video
        MobileAds.failLoads = true;
        // Nulling the static instance lets this launch create a new manager after failLoads is
        // set.
        ReflectionHelpers.setStaticField(AdsManager.class, "instance", null); // its buffer was filled at the app's start
        support.launch();
        // The cached config is edited after launch and before the page opens, replacing
        // premium.mp4 with a file the server does not have.
        var prefs = MultiprocessPreferences.getDefaultSharedPreferences(support.app);
        prefs.edit().putString("pref_key_config_json", prefs.getString("pref_key_config_json", "")
                .replace("premium.mp4", "missing.mp4")).apply();
        PremiumAppDetailFragment f = support.open(R.id.main_menu_premium_app, PremiumAppDetailFragment.class);
        ExoPlayerFragment player = (ExoPlayerFragment) f.getChildFragmentManager().findFragmentById(R.id.wallpaper_detail_video);
        PlayerView view = (PlayerView) ((ViewGroup) player.getView()).getChildAt(0);
        // The player must still get the edited file name on the local base, showing the page reads
        // the config when it opens.
        assertEquals(support.base + "videos/missing.mp4",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        support.nextStartedUrl();
        f.getView().findViewById(R.id.wallpaper_detail_download).performClick();
        assertTrue(support.nextStartedUrl().endsWith("id=com.privolor.livewallpaper.premium"));
    }

    @Test
    public void aboutAndRateUsOpenTheirLinks() {
        support.launch();
        // clickMenuItem sends the item to the activity's option handling without a real menu.
        shadowOf(support.main).clickMenuItem(R.id.main_menu_about);
        // getLatestDialog returns the about dialog that the menu item just showed.
        Dialog about = ShadowDialog.getLatestDialog();
        TextView version = about.findViewById(R.id.WaveLink);
        // The link text must carry the version name.
        assertTrue(version.getText().toString().contains("5.0.2"));
        // Drops older starts; the three link clicks below are then read back in order, one start
        // each.
        support.nextStartedUrl();
        version.performClick();
        assertEquals("http://www.vendor-site.example", support.nextStartedUrl());
        about.findViewById(R.id.TermsOfService).performClick();
        assertTrue(support.nextStartedUrl().endsWith("/terms-and-conditions.html"));
        about.findViewById(R.id.PrivacyPolicy).performClick();
        assertTrue(support.nextStartedUrl().endsWith("/privacy-policy"));

        shadowOf(support.main).clickMenuItem(R.id.main_menu_rate_us);
        // Found by the tag RateUsDialog, then waited on again, since a DialogFragment's view
        // exists only after it is created.
        DialogFragment rate = waitFor(() -> (DialogFragment) support.main.getSupportFragmentManager().findFragmentByTag("RateUsDialog"));
        waitFor(() -> rate.getView());
        rate.getView().findViewById(R.id.dialog_rate_us_button).performClick();
        assertTrue(support.nextStartedUrl().endsWith("id=animated.wallpapers.future.clock.widget"));
        // Pressing rate also marks the dialog as seen in ThemeSettings.
        assertTrue(ThemeSettings.isRateUsDialogSeen(support.app));
        rate.getView().findViewById(R.id.dialog_rate_us_close).performClick();
        // Lets the dismissal run before isAdded is read.
        idle();
        assertFalse(rate.isAdded());
    }

    @Test
    public void controlPanelRemovesPremiumFeatures() {
        // Registered before launch, so the purchase exists when the app's billing client starts.
        BillingClient.testAddPurchase("feature_3d");
        support.launch();
        shadowOf(support.main).clickMenuItem(R.id.main_menu_control_panel);
        // Robolectric only records the start, so the panel is built by hand from the recorded
        // intent.
        Intent intent = shadowOf(support.app).getNextStartedActivity();
        ControlPanelPremium panel = Robolectric.buildActivity(ControlPanelPremium.class, intent).setup().get();
        WaveApp app = (WaveApp) support.app;
        assertTrue(app.getBillingClientLifecycle().isPurchased("feature_3d"));
        panel.findViewById(R.id.cp_premium_remove_all).performClick();
        // After remove all and 50 ms of looper time the purchase must be gone.
        idle();
        assertFalse(app.getBillingClientLifecycle().isPurchased("feature_3d"));
    }

    /**
     * Reads the next recorded service start and asserts it targets StatisticsJobService; a missing
     * start throws a NullPointerException.
     */
    private Intent nextJob() {
        Intent intent = shadowOf(support.app).getNextStartedService();
        assertEquals(StatisticsJobService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void statisticsJobRunsWhenScheduledAndLogsNewInstallsOnce() {
        // Drains service starts queued earlier, so nextJob reads only the ones this test causes.
        while (shadowOf(support.app).getNextStartedService() != null) { }
        FirebaseAnalytics.EVENTS.clear();
        // The run count is reset and the previous install count set to the current one, so the
        // first run sees no change.
        ThemeSettings.setInstallCountJobTotalRuns(support.app, 0);
        ThemeSettings.setPrevInstallCount(support.app, PackageNameUtils.getInstalledAppsCount(support.app));

        StatisticsJobService.scheduleInstallCountJob(support.app);
        // startCommand runs the job once; with the count unchanged it must log nothing.
        Robolectric.buildService(StatisticsJobService.class, nextJob()).create().startCommand(0, 1);
        assertTrue(FirebaseAnalytics.EVENTS.isEmpty());

        // A new package raises the count returned by getInstalledAppsCount by one.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(support.app.getPackageManager()).installPackage(info);
        Robolectric.buildService(StatisticsJobService.class, nextJob()).create().startCommand(0, 1);
        // The rise is logged as installs_after_min10, and the stored count catches up with the
        // current one.
        assertEquals("installs_after_min10", FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1).name);
        assertEquals(PackageNameUtils.getInstalledAppsCount(support.app), ThemeSettings.getPrevInstallCount(support.app));

        // the same count is not logged again on the next run
        int logged = FirebaseAnalytics.EVENTS.size();
        Robolectric.buildService(StatisticsJobService.class, nextJob()).create().startCommand(0, 1);
        assertEquals(logged, FirebaseAnalytics.EVENTS.size());
    }
}
