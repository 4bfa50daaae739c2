/*
 * Drives the rewards feature end to end under Robolectric. It covers the rewards list with its
 * locked, claim and timer states, the claim animation overlay, and the four-chest daily dialog
 * with its rewarded-video and leave-warning dialogs. It also covers handing a won wallpaper to
 * download or preview, and the timing rules kept by RewardPrefs and RewardsViewModel. setUp resets
 * static singletons, points image loads at a closed local port and seeds two wallpapers, aurora
 * then blossom, into WaveApp.wallpapers. Tests then build an activity, click through views and
 * wait on the main looper, reading reward state back through ThemeSettings and RewardPrefs and
 * collecting posted OnApplyPackage events in applied.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.airbnb.lottie.LottieTask;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.reward.chests.RewardChestsAskWatchVideo;
import com.privolor.keyboard.theme.supercolor.reward.chests.RewardChestsDialog;
import com.privolor.keyboard.theme.supercolor.reward.chests.RewardChestsWarnLeave;
import com.privolor.keyboard.theme.supercolor.wallpaper.DownloadThemeDialogWithAd;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.privolor.livewallpaper.reward.RewardPrefs;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import event.dispatch.annotation.Subscribe;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * One hour in milliseconds, used to place stored start and open times in the past.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private Context context;
    private AppCompatActivity activity;
    /**
     * OnApplyPackage events collected by the listener, one entry per event posted during the test.
     */
    private final List<OnApplyPackage> applied = new ArrayList<>();

    /**
     * EventBus subscriber that appends each OnApplyPackage event to the list it was given.
     */
    public static class Listener {
        final List<OnApplyPackage> into;
        Listener(List<OnApplyPackage> into) { this.into = into; }
        @Subscribe public void on(OnApplyPackage event) { into.add(event); }
    }
    private Listener listener;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the view-model factory and Picasso keep the first test's application and threads; each test has its own
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // Registers Picasso's provider again after its singleton is cleared, so Picasso is set up
        // with this test's application.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Lottie tasks run inline on the calling thread, so animation loading finishes without a
        // background executor.
        LottieTask.EXECUTOR = Runnable::run;
        // images come from a local port nobody listens on: loads fail fast, never leave the machine
        CdnUrls.updateCdnUrl(context, "http://127.0.0.1:9/");
        // Two wallpapers, aurora then blossom. Tests rely on this order; for example, the first
        // reward is aurora.
        List<AppAttrib> wallpapers = new ArrayList<>();
        for (String name : new String[]{"aurora", "blossom"}) {
            AppAttrib a = new AppAttrib();
            a.shortname = name;
            a.preview_por = name + ".jpg";
            wallpapers.add(a);
        }
        // Cleared in tearDown so the next test starts from its own list; one test also clears it
        // to show that rewards are restored from storage.
        WaveApp.wallpapers = wallpapers;
        listener = new Listener(applied);
        // Registered here and unregistered in tearDown, so a listener from an earlier test cannot
        // collect this test's events.
        EventBus.register(listener);
    }

    @After
    public void tearDown() {
        EventBus.unregister(listener);
        WaveApp.wallpapers = null;
    }

    private void startRewardsScreen() {
        // A bare AppCompatActivity given the main layout, so the fragment has the content
        // container it is placed into.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_simple_content, new RewardsFragment()).commit();
        idle();
    }

    private void startChests() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opens the chest dialog through the same helper the app uses, without the rewards screen.
        PackageNameUtils.showDailyRewardDialog(activity.getSupportFragmentManager());
        idle();
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (image loads) land, advancing the clock so animations run. */
    private static void waitFor(BooleanSupplier done) {
        // Polls up to 500 times, each step advancing the looper clock 50 ms and sleeping 20 ms for
        // background threads. A condition therefore gets about 25 s of simulated time and 10 s of
        // real time before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        assertTrue(done.getAsBoolean());
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    private RewardsFragment rewardsFragment() {
        return (RewardsFragment) fm().findFragmentById(R.id.activity_simple_content);
    }

    private View view(int id) {
        return rewardsFragment().getView().findViewById(id);
    }

    private RecyclerView rewardList() {
        RecyclerView list = (RecyclerView) view(R.id.rewards_list);
        // Measured and laid out at 1080x1920 so the adapter binds its views; without layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private RewardsViewModel viewModel() {
        // The activity-scoped view model, whose isAnimating flag the claim tests wait on.
        return ViewModelProviders.of(activity).get(RewardsViewModel.class);
    }

    private RewardChestsDialog chests() {
        return (RewardChestsDialog) fm().findFragmentByTag("RewardChestsDialog");
    }

    private RecyclerView chestList() {
        RecyclerView list = chests().getView().findViewById(R.id.chests);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Reads a chest's revealed prize label: its text when visible, or null while the chest is
     * still closed.
     */
    private String prize(int position) {
        View item = chestList().findViewHolderForAdapterPosition(position).itemView;
        TextView prize = item.findViewById(R.id.prize);
        return prize.getVisibility() == View.VISIBLE ? prize.getText().toString() : null;
    }

    private int openedChests() {
        int opened = 0;
        // Counts over the four chests the dialog shows.
        for (int i = 0; i < 4; i++) if (prize(i) != null) opened++;
        return opened;
    }

    /**
     * Clicks a chest and waits for exactly one more to show a prize, because the reveal lands only
     * after background work and animation.
     */
    private void openChest(int position) {
        int before = openedChests();
        chestList().findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> openedChests() == before + 1);
    }

    /**
     * Counts claimed items from storage rather than from the screens.
     */
    private int claimedInStorage() {
        int claimed = 0;
        for (RewardItem item : ThemeSettings.getRewardItems(context)) if (item.claimed) claimed++;
        return claimed;
    }

    // ---------------------------------------------------------------------------------------- jobs

    @Test
    public void rewardsScreenListsRewardsWithStateAndTimerToNextOne() {
        // Chests opened an hour ago put the next daily reward about 23 hours away. So the timer
        // must read 22 or 23 hours with minutes and seconds, and the claim button is hidden.
        RewardPrefs.setLastChestsOpenTime(context, System.currentTimeMillis() - HOUR);
        startRewardsScreen();

        RecyclerView list = rewardList();
        // No rewards start time is stored, so the list holds one reward and it is still Locked.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView state = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reward_item_state);
        assertEquals("Locked", state.getText().toString());

        TextView timer = (TextView) view(R.id.rewards_timer_claim_next);
        assertEquals(View.VISIBLE, view(R.id.rewards_timer_bg).getVisibility());
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("2[23]:[0-5]\\d:[0-5]\\d"));
        assertEquals(View.GONE, view(R.id.rewards_timer_btn_claim).getVisibility());
    }

    @Test
    public void claimingAvailableRewardPlaysAnimationMarksItClaimedAndOpensIt() {
        // Stores the rewards start time an hour back, past the twenty-minute wait, so the first
        // reward shows Claim.
        context.getSharedPreferences("reward_prefs", Context.MODE_PRIVATE).edit()
                .putLong("rewards_start_time", System.currentTimeMillis() - HOUR).apply();
        startRewardsScreen();
        View tile = rewardList().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Claim", ((TextView) tile.findViewById(R.id.reward_item_state)).getText().toString());

        // Tapping an available reward saves it as claimed at once and shows
        // RewardAnimationFragment in the overlay container.
        tile.performClick();
        idle();
        Fragment overlay = fm().findFragmentById(R.id.activity_simple_overlay);
        assertTrue(overlay instanceof RewardAnimationFragment);
        assertTrue(ThemeSettings.getRewardItems(context).get(0).claimed);
        assertEquals("Claimed", ((TextView) rewardList().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.reward_item_state)).getText().toString());

        // the image cannot load here: the gift still plays, the card flies in and the overlay becomes dismissable
        waitFor(() -> !viewModel().isAnimating());
        // The card becomes visible once animating ends, even though its image failed to load.
        assertEquals(View.VISIBLE, overlay.getView().findViewById(R.id.reward_animation_card).getVisibility());

        // Tapping the overlay removes it and posts one OnApplyPackage for aurora, with a package
        // name built from its short name and the preview screen requested.
        overlay.getView().findViewById(R.id.reward_animation_parent).performClick();
        idle();
        assertNull(fm().findFragmentById(R.id.activity_simple_overlay));
        assertEquals(1, applied.size());
        assertEquals("com.privolor.livewallpaper.aurora", applied.get(0).getPackageName());
        assertTrue(applied.get(0).isShowPreviewScreen());
    }

    @Test
    public void lockedRewardShowsLockedDialog() {
        // Without a stored start time the first reward is locked. Tapping it opens
        // RewardLockedDialog in the fragment's child manager instead of the overlay, and claims
        // nothing.
        startRewardsScreen();
        rewardList().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        RewardLockedDialog dialog = (RewardLockedDialog) rewardsFragment().getChildFragmentManager()
                .findFragmentByTag("RewardLockedDialog");
        assertNotNull(dialog);
        assertNull(fm().findFragmentById(R.id.activity_simple_overlay));
        assertFalse(ThemeSettings.getRewardItems(context).get(0).claimed);

        // The dialog's OK button dismisses it.
        dialog.getView().findViewById(R.id.reward_locked_ok).performClick();
        idle();
        assertNull(rewardsFragment().getChildFragmentManager().findFragmentByTag("RewardLockedDialog"));
    }

    @Test
    public void giftMenuAndClaimButtonOpenDailyChests() {
        // With no chests opened before, the claim button is shown; both it and the gift menu item
        // open RewardChestsDialog.
        startRewardsScreen();
        assertEquals(View.VISIBLE, view(R.id.rewards_timer_btn_claim).getVisibility());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_rewards_gift));
        idle();
        // The chests are shown as a dialog, and close removes them at once while no chest has been
        // opened.
        assertTrue(chests().getShowsDialog() && chests().getDialog().isShowing());
        chests().getView().findViewById(R.id.close).performClick();
        idle();
        assertNull(chests());

        view(R.id.rewards_timer_btn_claim).performClick();
        idle();
        assertNotNull(chests());
    }

    @Test
    public void pickingChestsRevealsWallpaperOrNothing() {
        startChests();
        // Four chests are offered; opening two uses up the daily pick.
        assertEquals(4, chestList().getAdapter().getItemCount());

        openChest(0);
        openChest(1);
        int won = 0;
        for (int i = 0; i < 2; i++) {
            String prize = prize(i);
            // Each opened chest holds either a wallpaper or nothing.
            assertTrue(prize, prize.equals("WALLPAPER") || prize.equals("EMPTY"));
            if (prize.equals("WALLPAPER")) won++;
        }
        // each wallpaper found is claimed and kept; the subtitle tells the result
        assertEquals(won, claimedInStorage());
        // The subtitle starts with the win text when at least one wallpaper was found, and is the
        // lose string otherwise.
        String subtitle = ((TextView) chests().getView().findViewById(R.id.subtitle)).getText().toString();
        assertEquals(won > 0, subtitle.startsWith("You win"));
        assertEquals(won == 0, subtitle.equals(context.getString(R.string.daily_reward_you_lose)));
        // After two chests the daily opening is spent, so canOpenChests turns false.
        assertFalse(RewardPrefs.canOpenChests(context));
    }

    @Test
    public void moreChestsOfferRewardedVideoAndThenOpenAnother() {
        startChests();
        openChest(0);
        openChest(1);

        // A third chest does not open directly. Instead it asks whether to watch a rewarded video,
        // and the opened count stays at two.
        chestList().findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(2, openedChests());
        RewardChestsAskWatchVideo ask = (RewardChestsAskWatchVideo) fm().findFragmentByTag("RewardChestsAskWatch");
        assertNotNull(ask);

        // Agreeing opens the third chest and removes the question dialog.
        ask.getView().findViewById(R.id.btnYes).performClick();
        waitFor(() -> openedChests() == 3);
        assertNotNull(prize(2));
        assertNull(fm().findFragmentByTag("RewardChestsAskWatch"));
    }

    @Test
    public void leavingEarlyAsksToConfirm() {
        startChests();
        // After one chest, closing is not immediate: a warning dialog appears over the chests,
        // which stay open.
        openChest(0);

        chests().getView().findViewById(R.id.close).performClick();
        idle();
        RewardChestsWarnLeave warn = (RewardChestsWarnLeave) fm().findFragmentByTag("RewardChestsWarnLeave");
        assertNotNull(warn);
        assertNotNull(chests());

        // Answering No keeps the chests open for more picks.
        warn.getView().findViewById(R.id.btnNo).performClick();
        idle();
        assertNotNull(chests());

        chests().getView().findViewById(R.id.close).performClick();
        idle();
        ((RewardChestsWarnLeave) fm().findFragmentByTag("RewardChestsWarnLeave")).getView()
                .findViewById(R.id.btnYes).performClick();
        // Confirming closes the chests and uses up the day's reward, even though only one chest
        // was opened.
        idle();
        assertNull(chests());
        assertFalse(RewardPrefs.isDailyRewardAvailable(context));
    }

    /** Main (content server on 127.0.0.1) → menu "Daily rewards" → claim the first reward → tap its animation. */
    private WallpaperTestSupport claimFirstRewardFromMainAndTapItsAnimation(boolean onDisk) throws Exception {
        // Start time an hour back, so the first reward is claimable when the rewards screen is
        // opened from the main menu.
        context.getSharedPreferences("reward_prefs", Context.MODE_PRIVATE).edit()
                .putLong("rewards_start_time", System.currentTimeMillis() - HOUR).apply();
        WallpaperTestSupport support = new WallpaperTestSupport();
        activity = support.launchMain();
        // Waits for the main screen to place its first content fragment before the menu is used.
        WallpaperTestSupport.waitFor(() -> fm().findFragmentById(R.id.activity_simple_content));
        // The first wallpaper's pack folder under downloadedThemes. With onDisk set, the folder is
        // created with a wallpaper.jpg so the app finds the wallpaper already downloaded.
        File pack = new File(context.getFilesDir(), "downloadedThemes/com.privolor.livewallpaper." + WaveApp.wallpapers.iterator().next().shortname);
        // When onDisk is false the assertion passes without creating anything.
        assertTrue(!onDisk || pack.mkdirs() && new File(pack, "wallpaper.jpg").createNewFile());
        shadowOf(activity).clickMenuItem(R.id.main_menu_rewards);
        idle();
        rewardList().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The tap on the overlay only acts once animating has ended.
        waitFor(() -> !viewModel().isAnimating());
        fm().findFragmentById(R.id.activity_simple_overlay).getView().findViewById(R.id.reward_animation_parent).performClick();
        // Returned so the caller can close it after its checks.
        return support;
    }

    @Test
    public void tappedAnimationOfAWonWallpaperOnDiskLeavesItsPreviewAndBackReturnsToTheRewards() throws Exception {
        WallpaperTestSupport support = claimFirstRewardFromMainAndTapItsAnimation(true);
        try {
            // A wallpaper already on disk goes straight to WallpaperPreviewFragment in the content
            // slot, and the overlay is removed.
            WallpaperTestSupport.waitFor(() -> fm().findFragmentById(R.id.activity_simple_content) instanceof WallpaperPreviewFragment);
            idle();
            assertTrue(fm().findFragmentById(R.id.activity_simple_content) instanceof WallpaperPreviewFragment);
            assertNull(fm().findFragmentById(R.id.activity_simple_overlay));

            // Back returns to RewardsFragment, so the preview was pushed on the back stack above
            // the rewards screen.
            activity.onBackPressed();
            idle();
            assertTrue(fm().findFragmentById(R.id.activity_simple_content) instanceof RewardsFragment);
        } finally {
            support.close();
        }
    }

    @Test
    public void wonWallpaperNotOnDiskIsDownloadedFirstThenPreviewed() throws Exception {
        WallpaperTestSupport support = claimFirstRewardFromMainAndTapItsAnimation(false);
        try {
            // With no pack on disk, a download dialog appears over the rewards screen instead of
            // the preview.
            DownloadThemeDialogWithAd dialog = WallpaperTestSupport.waitFor(() -> (DownloadThemeDialogWithAd) fm().findFragmentByTag("DownloadThemeDialogWithAd"));
            assertTrue(fm().findFragmentById(R.id.activity_simple_content) instanceof RewardsFragment);
            // The dialog starts DownloadPackageService, but Robolectric only records the intent,
            // so the test builds the service from it and runs startCommand itself.
            Intent start = WallpaperTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            Robolectric.buildService(DownloadPackageService.class, start).create().startCommand(0, 1);
            TextView status = dialog.requireView().findViewById(R.id.downloadingTheme);
            // Waits until the dialog's status text reads download complete.
            WallpaperTestSupport.waitFor(() -> context.getString(R.string.download_complete).equals(status.getText().toString()));

            // Closing the dialog after the download opens the preview; the wait ends only once the
            // preview's view exists.
            dialog.requireView().findViewById(R.id.btnClose).performClick();
            WallpaperPreviewFragment preview = WallpaperTestSupport.waitFor(() -> (WallpaperPreviewFragment) fm().findFragmentById(R.id.activity_simple_content));
            WallpaperTestSupport.waitFor(preview::getView);
        } finally {
            support.close();
        }
    }

    @Test
    public void wallpaperWonInAChestAndDownloadedIsListedFreeAndNotHiddenAgain() throws Exception {
        // A view model with no screen, used only to mark blossom as won in a chest through
        // addRewardItem.
        RewardsViewModel viewModel = new RewardsViewModel(RuntimeEnvironment.getApplication());
        viewModel.addRewardItem(viewModel.getRewards().get(1));
        File pack = new File(context.getFilesDir(), "downloadedThemes/com.privolor.livewallpaper.blossom");
        // Blossom's pack is put on disk so it counts as downloaded.
        assertTrue(pack.mkdirs() && new File(pack, "wallpaper.jpg").createNewFile());

        startRewardsScreen();
        RecyclerView list = rewardList();
        // The list then has two rows, and the downloaded wallpaper won in a chest shows Free.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Free", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.reward_item_state)).getText().toString());

        view(R.id.rewards_timer_btn_claim).performClick();
        idle();
        List<String> hidden = new ArrayList<>();
        // Reads the chest adapter's private rewards field by reflection. Only aurora is left among
        // the non-empty prizes, so a wallpaper already won is not offered again.
        for (RewardItem item : ReflectionHelpers.<List<RewardItem>>getField(chestList().getAdapter(), "rewards")) {
            if (!item.wallpaper.isEmpty()) hidden.add(item.wallpaper.shortname);
        }
        assertEquals(List.of("aurora"), hidden);
    }

    // --------------------------------------------------------------------------------------- rules

    @Test
    public void dailyRewardAvailableAfterCoolDownWhileRewardsRemain() {
        // The view model is built and read once before the checks; with no chests opened yet, the
        // daily reward is available.
        RewardsViewModel viewModel = new RewardsViewModel(RuntimeEnvironment.getApplication());
        viewModel.getRewards();
        assertTrue(RewardPrefs.isDailyRewardAvailable(context));

        long now = System.currentTimeMillis();
        // Opened 23 hours ago, the chests are still cooling down, and the next time is open time
        // plus 24 hours: now + 1 hour.
        RewardPrefs.setLastChestsOpenTime(context, now - 23 * HOUR);
        assertFalse(RewardPrefs.canOpenChests(context));
        assertFalse(RewardPrefs.isDailyRewardAvailable(context));
        assertEquals(now + HOUR, RewardPrefs.getNextDailyRewardTime(context));

        // 25 hours ago is past the 24-hour wait, so the reward is available again.
        RewardPrefs.setLastChestsOpenTime(context, now - 25 * HOUR);
        assertTrue(RewardPrefs.isDailyRewardAvailable(context));

        // nothing left to win
        for (RewardItem item : viewModel.getRewards()) viewModel.addRewardItem(item);
        // Once every reward is held, the daily reward is completed and no longer offered, even
        // after the wait.
        assertTrue(RewardPrefs.isDailyRewardCompleted(context));
        assertFalse(RewardPrefs.isDailyRewardAvailable(context));
    }

    @Test
    public void rewardChainKeptAcrossRestartsAndFirstUnlocksAfterTwentyMinutes() {
        RewardsViewModel first = new RewardsViewModel(RuntimeEnvironment.getApplication());
        // With no start time stored, the first reward is locked.
        assertFalse(first.getRewards().get(0).unlocked);

        // A start time 21 minutes back crosses the twenty-minute wait, so a new view model reads
        // the first reward as unlocked.
        context.getSharedPreferences("reward_prefs", Context.MODE_PRIVATE).edit()
                .putLong("rewards_start_time", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(21)).apply();
        RewardsViewModel second = new RewardsViewModel(RuntimeEnvironment.getApplication());
        assertTrue(second.getRewards().get(0).unlocked);
        // claimReward(0) saves the claim with its time, and the next reward's deadline is built
        // from that time.
        second.claimReward(0);

        // With the catalogue cleared, the new view model can only get rewards from storage. Both
        // rewards, the claim and its wallpaper therefore come back from what was saved.
        WaveApp.wallpapers = null;
        List<RewardItem> restored = new RewardsViewModel(RuntimeEnvironment.getApplication()).getRewards();
        assertEquals(2, restored.size());
        assertTrue(restored.get(0).claimed);
        assertEquals("aurora", restored.get(0).wallpaper.shortname);
        // the next one waits a day after the claim
        assertFalse(restored.get(1).unlocked);
        assertEquals(restored.get(0).claimedAt + TimeUnit.HOURS.toMillis(24), restored.get(1).deadline);
    }
}
