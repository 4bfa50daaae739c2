/*
 * Holds the daily reward chain for the reward screens and emits one-shot UiState events through a
 * PublishProcessor. The chain is read from ThemeSettings once, seeded from the wallpaper list when
 * empty, recomputed by update and written back each time update runs. Claims and chest wins change
 * items in place and then call loadRewards, which recomputes the chain and emits a refresh event.
 * The native ad stream and the rewarded ad loader are created on demand and kept for the view
 * model's lifetime.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.privolor.keyboard.theme.supercolor.ads.RewardedAdLoader;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.utils.AdFlags;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.OnApplyPackage;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.PublishProcessor;

import java.util.List;

/**
 * Activity-scoped state of the daily rewards: the reward chain, claiming, the animation overlay,
 * the chests dialog's events, its native ad and the rewarded ad loader.
 */
public class RewardsViewModel extends AndroidViewModel {

    /** One event for the reward screens; a screen consumes or marks it handled. */
    public static class UiState {
        public boolean loading;
        public boolean refresh;
        public boolean handled;
        public boolean closeRequested;
        public boolean showRewardedAdRequested;
        public boolean hideAnimationRequested;

        /**
         * Clears only refresh; the request flags and handled keep their values.
         */
        public void consume() {
            refresh = false;
        }

        public void markHandled() {
            handled = true;
        }
    }

    /**
     * A PublishProcessor replays nothing, so a screen that subscribes after an event was emitted
     * never sees it.
     */
    private final PublishProcessor<UiState> uiState = PublishProcessor.create();
    private List<RewardItem> rewards;
    private RewardItem current;
    private boolean animating;
    private Flowable<UnifiedAdItem> nativeAd = Flowable.empty();
    private RewardedAdLoader adManager;

    public RewardsViewModel(Application application) {
        super(application);
    }

    public Flowable<UiState> getUiState() {
        return uiState;
    }

    public List<RewardItem> getRewards() {
        // Loads the chain on first access only; later calls return the same list without
        // recomputing timers or download state.
        if (rewards == null) update();
        return rewards;
    }

    public List<RewardItem> getUpdatedRewards() {
        update();
        return rewards;
    }

    public void loadRewards() {
        update();
        UiState state = new UiState();
        state.refresh = true;
        uiState.onNext(state);
    }

    // read the chain once (seeded from the wallpaper list), apply the timers, keep it saved
    private void update() {
        Context context = getApplication();
        // Read from storage only while the field is null, so later updates work on the in-memory
        // list and keep its changes.
        if (rewards == null) rewards = ThemeSettings.getRewardItems(context);
        if (rewards.isEmpty() && WaveApp.wallpapers != null) {
            for (AppAttrib wallpaper : WaveApp.wallpapers) rewards.add(new RewardItem(wallpaper));
        }
        ThemeSettings.applyRewardTimers(context, rewards);
        boolean highlight = true;
        for (RewardItem item : rewards) {
            // Once finished, an item stays unlocked; nothing here ever clears unlocked.
            item.unlocked |= item.finished;
            item.downloaded = AppDiskManager.appResourcesExist(context, "com.privolor.livewallpaper." + item.wallpaper.shortname, item.wallpaper.shortname);
            item.nextTime = item.deadline;
            // Only the first unlocked, unclaimed item is highlighted: for items that are claimed,
            // open, open, the flags become false, true, false, because highlight turns false after
            // the second item.
            item.highlighted = highlight && item.unlocked && !item.claimed;
            highlight &= !item.highlighted;
        }
        // Runs on every update, including plain reads through getUpdatedRewards.
        ThemeSettings.saveRewardItems(context, rewards);
    }

    public void claimReward(int position) {
        // The position indexes the list from getRewards, and an out-of-range value throws
        // IndexOutOfBoundsException. The item is kept as current for openReward.
        current = getRewards().get(position);
        current.claimed = true;
        current.claimedAt = System.currentTimeMillis();
        loadRewards();
    }

    public void onRewardClaimed() {
        loadRewards();
    }

    /** A wallpaper won in a chest: given free, beside the daily chain's claims. */
    public void addRewardItem(RewardItem item) {
        // RewardItem does not override equals, so contains matches only the same instance; a copy
        // of an existing reward is added again.
        if (!getRewards().contains(item)) rewards.add(item);
        item.free = true;
        item.unlocked = true;
        item.claimed = true;
        item.claimedAt = System.currentTimeMillis();
        loadRewards();
    }

    public void showReward(RewardItem item) {
        EventBus.getDefault().post(OnApplyPackage.newBuilder()
                .packageName("com.privolor.livewallpaper." + item.wallpaper.shortname)
                .showPreviewScreen(true)
                .build());
    }

    public void openReward() {
        // after RewardsFragment pops the animation (it observes the ui state on the main thread), so the pop keeps the preview
        if (current != null) AndroidSchedulers.mainThread().scheduleDirect(() -> showReward(current));
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void dismissAnimation() {
        UiState state = new UiState();
        state.hideAnimationRequested = true;
        uiState.onNext(state);
    }

    public void onWatchVideoAccepted() {
        UiState state = new UiState();
        state.showRewardedAdRequested = true;
        uiState.onNext(state);
    }

    public void onLeaveConfirmed() {
        UiState state = new UiState();
        state.closeRequested = true;
        uiState.onNext(state);
    }

    public void onDialogClosed() {
        loadRewards();
    }

    public void loadNativeAd() {
        // Replaces the field. Anyone who called getNativeAdStream before this got the empty
        // default, which completes at once with no ad.
        nativeAd = AdsManager.getInstance(getApplication()).getNativeAd().getNativeAd(true);
    }

    public Flowable<UnifiedAdItem> getNativeAdStream() {
        return nativeAd;
    }

    public RewardedAdLoader getAdManager() {
        // Created once, and the consent flags are read here, so later changes in AdFlags do not
        // reach this loader.
        if (adManager == null) {
            Context context = getApplication();
            adManager = new RewardedAdLoader(context, context.getString(R.string.admob_rewarded_chests),
                    AdFlags.hasPersonalizedAdsConsent(context), AdFlags.isRestrictedDataProcessing(context), true);
        }
        return adManager;
    }
}
