/*
 * Tests the live-wallpaper preview inside a full Main activity run by Robolectric, with the stub
 * content server from WallpaperTestSupport. setUp seeds the rain pack on disk, registers Picasso's
 * provider and starts Main; each test opens the preview by posting OnApplyPackage on EventBus and
 * waits until the touch list holds its three served entries. The helpers lay out a list at a fixed
 * size to reach a tile, find the renderer and dialogs by tag in the preview's child fragment
 * manager, and filter the server's request log down to effect zip paths. MobileAds.failLoads is
 * static and is reset after every test.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import static com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.billing.BillingViewModel;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport;
import com.privolor.livewallpaper.data.VfxServerEffect;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.helper.SimpleDialog;
import com.privolor.livewallpaper.helper.UnlockWithVideoDialog;
import com.privolor.livewallpaper.helper.VfxDownloadHelper;
import com.privolor.livewallpaper.helper.VfxDownloadState;
import com.privolor.livewallpaper.libgdx.LibgdxPreviewFragment;
import com.privolor.livewallpaper.shop.UnlockVideoUnavailableDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.vfx.VfxEffect;
import contentserver.ContentServer;
import io.reactivex.Flowable;

import androidx.lifecycle.ViewModelProvider;

/** The live-wallpaper preview: effects (download, lock, rewarded unlock), premium purchase, Apply, its dialogs. Content server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewTest {
    /**
     * Used both for the seeded folder and for the event that opens the preview.
     */
    private static final String PKG = "com.privolor.livewallpaper.rain";
    private WallpaperTestSupport support;
    /**
     * Kept so tests can pause, resume or recreate Main; after recreate main has to be read again
     * from the controller.
     */
    private ActivityController<Main> controller;
    private Main main;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        support = new WallpaperTestSupport();
        // The pack has to exist before Main starts so rain counts as downloaded; mkdirs returns
        // false for an existing directory, which would fail the assertion.
        File pack = new File(ctx.getFilesDir(), "downloadedThemes/" + PKG);
        assertTrue(pack.mkdirs() && new File(pack, "wallpaper.jpg").createNewFile());
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // no merged manifest here
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // the carousel comes once the content is fetched; the preview is opened from it
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content));
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset here or failing ad loads from one test would carry
        // into the next.
        MobileAds.failLoads = false;
        // controller stays null if setUp failed before the activity was built.
        if (controller != null) controller.pause().stop().destroy();
        support.close();
    }

    /** Opens the preview as the carousel's Apply does, and waits for the served effect lists. */
    private WallpaperPreviewFragment openPreview() {
        EventBus.getDefault().post(OnApplyPackage.newBuilder().packageName(PKG).showPreviewScreen(true).build());
        return shownPreview();
    }

    /**
     * Also used after recreate, where the new activity already shows a preview without a new event
     * being posted.
     */
    private WallpaperPreviewFragment shownPreview() {
        WallpaperPreviewFragment preview = waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
            return f instanceof WallpaperPreviewFragment && f.getView() != null ? (WallpaperPreviewFragment) f : null;
        });
        // Only the touch list is awaited; once it holds 3 entries the served lists are treated as
        // loaded.
        waitFor(() -> list(preview, R.id.bs_vfx_touch_list).getAdapter().getItemCount() == 3);
        return preview;
    }

    private static RecyclerView list(Fragment preview, int id) {
        return preview.requireView().findViewById(id);
    }

    /**
     * Measures and lays out the list at 1080 by 200 px so its holders are bound;
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, which
     * would throw on itemView here.
     */
    private static View tile(Fragment preview, int listId, int position) {
        RecyclerView list = list(preview, listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static LibgdxPreviewFragment renderer(Fragment preview) {
        return (LibgdxPreviewFragment) preview.getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment");
    }

    /**
     * The cast is unchecked: the caller's target type decides it, so a tag paired with the wrong
     * type fails with a ClassCastException at the assignment.
     */
    private <T extends Fragment> T dialog(Fragment preview, String tag) {
        //noinspection unchecked
        return (T) preview.getChildFragmentManager().findFragmentByTag(tag);
    }

    private List<String> effectRequests() {
        List<String> out = new ArrayList<>();
        // Keeps only requests for effect zips and returns the second space-separated field, so GET
        // /livewallpaper/vfx/overlay/snow.zip becomes /livewallpaper/vfx/overlay/snow.zip.
        for (String r : support.server.requests) if (r.contains("/livewallpaper/vfx/") && r.contains(".zip")) out.add(r.split(" ")[1]);
        return out;
    }

    @Test
    public void previewOpensForADownloadedWallpaperWithTheServedEffects() {
        WallpaperPreviewFragment preview = openPreview();
        // The renderer fragment is already attached once the preview shows.
        assertNotNull(renderer(preview));
        assertEquals(View.VISIBLE, preview.requireView().findViewById(R.id.bottom_sheet_vfx_list).getVisibility());
        assertEquals(3, list(preview, R.id.bs_vfx_overlay_list).getAdapter().getItemCount()); // none, snow, stars
        // "stars" is premium: locked badge; "snow" is free
        assertEquals(View.VISIBLE, tile(preview, R.id.bs_vfx_overlay_list, 2).findViewById(R.id.effect_lock).getVisibility());
        assertEquals(View.GONE, tile(preview, R.id.bs_vfx_overlay_list, 1).findViewById(R.id.effect_lock).getVisibility());
    }

    @Test
    public void effectsNotOnDiskAreDownloadedThenShownAndTheChoiceIsSavedAndRestoredAndApplyOpensTheChooser() {
        WallpaperPreviewFragment preview = openPreview();
        // Position 1 is the free snow effect; the renderer's background effect only changes after
        // its pack is downloaded.
        tile(preview, R.id.bs_vfx_overlay_list, 1).performClick();
        waitFor(() -> "snow".equals(renderer(preview).backgroundEffect.name));
        assertEquals("vfx/overlay/snow/snow_bg.p", renderer(preview).backgroundEffect.path);
        // Downloaded effects land under files/downloads/ followed by the effect's path.
        assertTrue(new File(ctx.getFilesDir(), "downloads/vfx/overlay/snow/snow_bg.p").exists());
        tile(preview, R.id.bs_vfx_touch_list, 1).performClick();
        waitFor(() -> "fireworks".equals(renderer(preview).touchEffect.name));
        // Exactly two zips were fetched, in the order of the taps.
        assertEquals(List.of("/livewallpaper/vfx/overlay/snow.zip", "/livewallpaper/vfx/touch/fireworks.zip"), effectRequests());

        // Apply: free choices need no purchase; the system chooser opens for the app's wallpaper service
        for (int id : new int[]{R.id.wp_preview_feature_3d, R.id.wp_preview_feature_vfx_touch}) {
            ((Switch) preview.requireView().findViewById(id).findViewById(R.id.feature_switch)).setChecked(false);
        }
        preview.requireView().findViewById(R.id.wp_preview_apply).performClick();
        Intent intent = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // Only the prefix of the class name is checked, so any service name starting with
        // LibGdxLiveWallpaper passes.
        assertTrue(component.getClassName().startsWith("com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper"));

        // Opening the preview again restores the choice, already on disk: no new download
        WallpaperPreviewFragment again = openPreview();
        // A new fragment instance, so the selection can only come from what was saved, not from
        // the old preview.
        assertNotSame(preview, again);
        // A selected tile has a white background; position 1 is snow in the overlay list and
        // fireworks in the touch list.
        assertEquals(Color.WHITE, ((ColorDrawable) tile(again, R.id.bs_vfx_overlay_list, 1).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) tile(again, R.id.bs_vfx_touch_list, 1).getBackground()).getColor());
        // Still two requests, because restoring used the files already on disk.
        assertEquals(2, effectRequests().size());
    }

    @Test
    public void aPausedScreenStillTakesTheDownloadCompletionAndLaterDownloadsAreNotBlocked() {
        WallpaperPreviewFragment preview = openPreview();
        tile(preview, R.id.bs_vfx_overlay_list, 1).performClick();
        // Pausing right after the tap checks that the download still completes and reaches the
        // renderer while Main is paused.
        controller.pause();
        // vfxconfig.json on disk marks the snow pack as unpacked.
        waitFor(() -> new File(ctx.getFilesDir(), "downloads/vfx/overlay/snow/vfxconfig.json").exists());
        waitFor(() -> "snow".equals(renderer(preview).backgroundEffect.name));
        controller.resume();
        // A second download after resuming must still run, so the one finished while paused left
        // nothing blocking.
        tile(preview, R.id.bs_vfx_touch_list, 1).performClick();
        waitFor(() -> "fireworks".equals(renderer(preview).touchEffect.name));
    }

    @Test
    public void aLockedEffectAsksForARewardedVideoAndUnlocksAfterIt() {
        WallpaperPreviewFragment preview = openPreview();
        // Position 2 is the premium stars effect; tapping it opens the rewarded-video question
        // instead of downloading.
        tile(preview, R.id.bs_vfx_overlay_list, 2).performClick();
        UnlockWithVideoDialog ask = waitFor(() -> dialog(preview, "UnlockWithVideoDialog"));
        // Nothing is fetched while the effect is still locked.
        assertTrue(effectRequests().isEmpty());
        ask.requireView().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> dialog(preview, "UnlockWithVideoDialog") == null);
        controller.pause().resume(); // the ad's own screen came and went
        waitFor(() -> "stars".equals(renderer(preview).backgroundEffect.name));
        // An effect built only from title and premium flag reads as unlocked, so the stored unlock
        // does not depend on the tile's own object.
        assertFalse(VfxLockManager.isVfxLocked(ctx, effect("stars", true)));
        assertEquals(View.GONE, tile(preview, R.id.bs_vfx_overlay_list, 2).findViewById(R.id.effect_lock).getVisibility());
        assertFalse(ThemeSettings.isPremiumFeaturesGrantFull(ctx)); // an effect unlock is not the premium unlock
    }

    @Test
    public void theUnlockQuestionLeftByARotationClosesAndAskingAgainUnlocks() {
        WallpaperPreviewFragment preview = openPreview();
        tile(preview, R.id.bs_vfx_overlay_list, 2).performClick();
        waitFor(() -> dialog(preview, "UnlockWithVideoDialog"));
        // Recreating replaces the activity, and the controller holds the new one, so main is read
        // again.
        controller.recreate();
        main = controller.get();
        WallpaperPreviewFragment again = shownPreview();
        // A condition that is already met, so waitFor goes through its waiting step once before
        // the dialog is checked.
        waitFor(() -> true);
        assertNull(dialog(again, "UnlockWithVideoDialog")); // its answer could reach nobody
        tile(again, R.id.bs_vfx_overlay_list, 2).performClick();
        UnlockWithVideoDialog ask = waitFor(() -> dialog(again, "UnlockWithVideoDialog"));
        ask.requireView().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> dialog(again, "UnlockWithVideoDialog") == null);
        controller.pause().resume();
        waitFor(() -> "stars".equals(renderer(again).backgroundEffect.name));
    }

    @Test
    public void aSimpleDialogTellsItsCallerTheButtonPressed() {
        List<SimpleDialog.Result> results = new ArrayList<>();
        // The callback receives the Result for the pressed button; btnYes has to map to
        // BUTTON_POSITIVE.
        SimpleDialog.newInstance(R.layout.dialog_reward_warn_leave_daily_chests, results::add)
                .show(main.getSupportFragmentManager(), "SimpleDialog");
        SimpleDialog asked = waitFor(() -> (SimpleDialog) main.getSupportFragmentManager().findFragmentByTag("SimpleDialog"));
        // The click waits until the dialog is resumed, when its view and buttons are in place.
        waitFor(() -> asked.isResumed());
        asked.requireView().findViewById(R.id.btnYes).performClick();
        assertEquals(List.of(SimpleDialog.Result.BUTTON_POSITIVE), results);
    }

    @Test
    public void whenTheVideoFailsTheUnavailableDialogsNoLeavesTheEffectLockedAndItsUnlockUnlocksIt() {
        // While set, ad loads fail, so the rewarded video is unavailable.
        MobileAds.failLoads = true;
        WallpaperPreviewFragment preview = openPreview();
        UnlockVideoUnavailableDialog unavailable = askForStarsVideo(preview);
        assertTrue(((TextView) unavailable.requireView().findViewById(R.id.txtMessage)).getText().length() > 0);
        // Negative leaves stars locked, fetches nothing and leaves the background effect name
        // empty.
        unavailable.requireView().findViewById(R.id.btnNegative).performClick();
        waitFor(() -> dialog(preview, "UnlockVideoUnavailableDialog") == null);
        controller.pause().resume();
        assertTrue(VfxLockManager.isVfxLocked(ctx, effect("stars", true)));
        assertTrue(effectRequests().isEmpty());
        assertEquals("", renderer(preview).backgroundEffect.name);

        // Positive on the unavailable dialog unlocks stars anyway and fetches only its zip.
        askForStarsVideo(preview).requireView().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> "stars".equals(renderer(preview).backgroundEffect.name));
        assertFalse(VfxLockManager.isVfxLocked(ctx, effect("stars", true)));
        assertEquals(List.of("/livewallpaper/vfx/overlay/stars.zip"), effectRequests());
    }

    /** Taps the locked "stars", accepts the video, and waits for the video-unavailable dialog that takes its place. */
    private UnlockVideoUnavailableDialog askForStarsVideo(WallpaperPreviewFragment preview) {
        tile(preview, R.id.bs_vfx_overlay_list, 2).performClick();
        UnlockWithVideoDialog ask = waitFor(() -> dialog(preview, "UnlockWithVideoDialog"));
        ask.requireView().findViewById(R.id.btnPositive).performClick();
        UnlockVideoUnavailableDialog unavailable = waitFor(() -> dialog(preview, "UnlockVideoUnavailableDialog"));
        // The question dialog must be gone once the unavailable dialog has taken its place.
        assertNull(dialog(preview, "UnlockWithVideoDialog"));
        return unavailable;
    }

    @Test
    public void premiumSwitchesAreOfferedAndBuyingThemInThePurchaseDialogStaysUnpaid() {
        assertTrue(ThemeSettings.isAllowPremiumFeatures(ctx)); // the billing client offers the products
        WallpaperPreviewFragment preview = openPreview();
        View features = preview.requireView().findViewById(R.id.wp_preview_features_list);
        assertEquals(View.VISIBLE, features.getVisibility());
        ((Switch) features.findViewById(R.id.wp_preview_feature_3d).findViewById(R.id.feature_switch)).setChecked(true);
        preview.requireView().findViewById(R.id.wp_preview_apply).performClick(); // bought, watched or asked: not applied
        waitFor(() -> true);
        // No started activity means Apply did not reach the system chooser.
        assertNull(shadowOf(main).getNextStartedActivity());

        List<WallpaperFeaturesPurchaseDialog.PurchaseSelection> chosen = new ArrayList<>();
        // Obtained at activity scope, so it is the same instance any other activity-scoped request
        // returns.
        BillingViewModel billing = new ViewModelProvider(main).get(BillingViewModel.class);
        // The callback records the selection and asks billing to buy exactly the chosen features.
        WallpaperFeaturesPurchaseDialog.newInstance(s -> {
            chosen.add(s);
            billing.purchase(s.threeDEnabled, s.vfxTouchEnabled);
        }).show(preview.getChildFragmentManager(), "WlpFeaturesPurchase");
        WallpaperFeaturesPurchaseDialog purchase = waitFor(() -> dialog(preview, "WlpFeaturesPurchase"));
        View v = purchase.requireView();
        // Each single feature costs 1.99, and the full price of all of them is their sum: 1.99 +
        // 1.99 = 3.98.
        assertEquals("$1.99", ((TextView) v.findViewById(R.id.dialog_feature_3d_price)).getText().toString());
        assertEquals("$1.99", ((TextView) v.findViewById(R.id.dialog_feature_all_price)).getText().toString());
        assertEquals("$3.98", ((TextView) v.findViewById(R.id.dialog_feature_all_full_price)).getText().toString());
        ((Switch) v.findViewById(R.id.dialog_feature_all_switch)).setChecked(true);
        // Turning on the all switch also checks the background vfx switch.
        assertTrue(((Switch) v.findViewById(R.id.dialog_feature_vfx_bg_switch)).isChecked());
        v.findViewById(R.id.dialog_feature_purchase).performClick();
        waitFor(() -> !chosen.isEmpty());
        assertTrue(chosen.get(0).threeDEnabled && chosen.get(0).vfxTouchEnabled);
        waitFor(() -> true);
        assertTrue(billing.needsPurchase(true, true)); // the store answered "cancelled"
        // With the purchase cancelled, 3D stays unavailable and Apply still starts nothing.
        assertFalse(billing.is3dAvailable());
        assertNull(shadowOf(main).getNextStartedActivity());

        BillingClient.testAddPurchase("feature_all"); // only a test's own purchase counts
        assertFalse(billing.needsPurchase(true, true));
        ((WaveApp) ctx).getBillingClientLifecycle().removeFeature("feature_all");
        // Removing feature_all from the app's billing lifecycle makes a purchase needed again.
        assertTrue(billing.needsPurchase(true, true));
    }

    @Test
    public void downloadStatesEndInCompleteOrError() {
        // hearts exists on the server while nothing does not; lastState returns the final state
        // once the flow completes.
        VfxDownloadState last = lastState(VfxDownloadHelper.download(ctx, "hearts", "touch"));
        assertTrue(last.isComplete() && !last.hasError() && !last.isInProgress());
        assertTrue(VfxDownloadHelper.isDownloaded(ctx, "vfx/touch/hearts"));
        // Once downloaded, the factory builds an effect carrying the requested name.
        assertEquals("hearts", VfxEffectFactory.createEffect(ctx, "hearts", "touch").name);

        assertTrue(lastState(VfxDownloadHelper.download(ctx, "nothing", "touch")).hasError());
        assertFalse(VfxDownloadHelper.isDownloaded(ctx, "vfx/touch/nothing"));
    }

    @Test
    public void aPackCutMidwayIsNotKeptAndAConfigCutShortGivesNoEffect() throws Exception {
        // A copy of hearts.zip cut to 240 bytes is written to the cache dir and served by a second
        // server that the CDN URL is pointed at.
        File zip = new File(ctx.getCacheDir(), "cdn/livewallpaper/vfx/touch/hearts.zip");
        assertTrue(zip.getParentFile().mkdirs());
        byte[] whole = Files.readAllBytes(new File("stubs/contentserver/data/livewallpaper/vfx/touch/hearts.zip").toPath());
        Files.write(zip.toPath(), Arrays.copyOf(whole, 240)); // ends in the particle file, after vfxconfig.json
        ContentServer cut = ContentServer.start(new File(ctx.getCacheDir(), "cdn"), 0);
        CdnUrls.updateCdnUrl(ctx, "http://127.0.0.1:" + cut.getPort() + "/");
        assertTrue(lastState(VfxDownloadHelper.download(ctx, "hearts", "touch")).hasError());
        cut.stop();
        // The failed download must not leave a partial pack counted as downloaded.
        assertFalse(VfxDownloadHelper.isDownloaded(ctx, "vfx/touch/hearts"));

        File config = new File(ctx.getFilesDir(), "downloads/vfx/touch/fireworks/vfxconfig.json");
        assertTrue(config.getParentFile().mkdirs());
        // A config cut off inside its JSON makes createEffect return VfxEffect.NONE rather than an
        // effect.
        Files.write(config.toPath(), "{\"fileName\":\"particle_to".getBytes());
        assertSame(VfxEffect.NONE, VfxEffectFactory.createEffect(ctx, "fireworks", "touch"));
    }

    /**
     * Errors are ignored and only completion ends the wait, so a flow that signals onError instead
     * would leave done false; an empty flow would make seen.get throw.
     */
    private static VfxDownloadState lastState(Flowable<VfxDownloadState> states) {
        List<VfxDownloadState> seen = new ArrayList<>();
        boolean[] done = {false};
        states.subscribe(seen::add, e -> { }, () -> done[0] = true);
        waitFor(() -> done[0]);
        return seen.get(seen.size() - 1);
    }

    /**
     * Builds an effect with only title and premium set, so effect("stars", true) parses
     * {"title":"stars","premium":true}.
     */
    private static VfxServerEffect effect(String title, boolean premium) {
        return new com.google.gson.Gson().fromJson("{\"title\":\"" + title + "\",\"premium\":" + premium + "}", VfxServerEffect.class);
    }
}
