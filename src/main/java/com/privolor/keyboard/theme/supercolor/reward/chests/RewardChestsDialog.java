/*
 * Full-screen dialog that hides up to two wallpapers among four chests and reacts to the chest
 * adapter's callbacks. onViewCreated picks the rewards, pads them with RewardItem.EMPTY to four,
 * shuffles them and hands them to RewardChestsAdapter. As the adapter reports each open, this
 * class counts opens and claimed wallpapers, stores the first open time, claims a won wallpaper
 * and overlays RewardAnimationFragment. When the adapter routes a tap through onChestSelected, a
 * rewarded ad is offered through RewardChestsAskWatchVideo, and the chest is revealed once the ad
 * closes with a reward earned. UI state from the shared RewardsViewModel, subscribed between
 * onStart and onStop, drives closing, showing the ad and removing the overlay.
 */
package com.privolor.keyboard.theme.supercolor.reward.chests;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.helper.FirebaseEventsHelper;
import com.privolor.keyboard.theme.supercolor.reward.RewardAnimationFragment;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.utils.AdFlags;
import com.privolor.livewallpaper.reward.RewardPrefs;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardChestsDialog extends DialogFragment implements RewardChestsAdapter.RewardChestsListener {

    private TextView titleView;
    private TextView subtitleView;
    private RewardChestsAdapter chestAdapter;
    private RewardsViewModel rewardsViewModel;
    private ViewGroup adContainer;
    private RecyclerView chestList;
    private View closeButton;
    private RewardedAd rewardedAd;
    /**
     * True when pickChests found at least one wallpaper; without chests the adapter shows gray
     * chests and the claimed state is shown at once.
     */
    private boolean hasChests;
    private FirebaseEventsHelper rewardHelper;
    // rewarded ad flow flags
    private boolean rewardEarned = false;
    /**
     * Adapter position of the chest tapped before the ad; revealSelectedChest opens it.
     */
    private int selectedIndex = -1;
    private boolean resultShown = false;
    /**
     * Chests whose opening has started, counted by both adapter open callbacks; it decides whether
     * leaving needs a warning and when the first open time is stored.
     */
    private int openCount;
    /**
     * Wallpapers won in this dialog; hasChestsLeft compares it with chestCount.
     */
    private int claimedCount;
    /**
     * Number of wallpapers hidden in the chests, from zero to two.
     */
    private int chestCount;
    // disposables
    private CompositeDisposable disposables = new CompositeDisposable();

    // this listener is used only for showing the rewarded ad.
    private RewardedAdCallback rewardedAdListener = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
            rewardEarned = true;
        }

        @Override
        public void onRewardedAdClosed() {
            // Replaces the shown ad with a newly loading one so showAskWatchVideo can offer
            // another video for a later chest.
            loadRewardedAd();
            // If the fragment is not resumed, the flag stays set and onResume performs the reveal
            // instead.
            if (rewardEarned && isResumed()) {
                rewardEarned = false;
                revealSelectedChest();
            }
        }
    };
    private com.google.android.gms.ads.rewarded.RewardedAdLoadCallback loadCallback = new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onRewardedAdLoaded() {
        }
    };

    /**
     * Builds and loads a new RewardedAd. loadCallback ignores the result, so readiness is checked
     * through isLoaded when a chest is tapped. Without personalized-ads consent the request
     * carries the AdMob extra rdp=1 when restricted data processing applies, otherwise npa=1 for
     * non-personalized ads.
     */
    private void loadRewardedAd() {
        String adUnitId = getString(R.string.admob_rewarded_chests);
        rewardedAd = new RewardedAd(getContext(), adUnitId);
        com.google.android.gms.ads.AdRequest.Builder request = new com.google.android.gms.ads.AdRequest.Builder();
        if (!AdFlags.hasPersonalizedAdsConsent(getContext())) {
            Bundle bundle = new Bundle();
            if (AdFlags.isRestrictedDataProcessing(getContext())) {
                bundle.putInt("rdp", 1);
            } else {
                bundle.putString("npa", "1");
            }
            request.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        rewardedAd.loadAd(request.build(), loadCallback);
    }

    /**
     * True while some hidden wallpaper is unclaimed: two hidden and one won gives 1 < 2, true;
     * with no chests, 0 < 0 is false.
     */
    private boolean hasChestsLeft() {
        return claimedCount < chestCount;
    }

    /**
     * Skips empty items and a detached fragment, then builds the view by ad type; an item of
     * neither type shows nothing.
     */
    private void showNativeAd(AdItem adItem) {
        if (adItem == null || adItem.isEmpty()) return;
        if (!isAdded() || getContext() == null) return;

        if (adItem.isNativeAd()) {
            showContentAd(((NativeAdItem) adItem).nativeAd);
        } else if (adItem.isUnifiedAd()) {
            showUnifiedAd(((UnifiedAdItem) adItem).unifiedAd);
        }
    }

    private void showContentAd(com.google.android.gms.ads.formats.NativeAd nativeContentAd) {
        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        View view = adPresenter.createAdView(nativeContentAd, R.layout.admob_native_dailyreward);
        // Replacing the container's children keeps only the latest ad on screen.
        adContainer.removeAllViews();
        adContainer.addView(view);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void showUnifiedAd(UnifiedNativeAd unifiedAd) {
        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        View view = adPresenter.createUnifiedAdView(unifiedAd, R.layout.admob_native_dailyreward);
        adContainer.removeAllViews();
        adContainer.addView(view);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * From the available rewards choose up to N (2) to hide in the chests.
     */
    private List<RewardItem> pickChests() {
        // Takes the first two rewards, in the model's order, that are neither owned nor both
        // claimed and downloaded; a reward that is claimed but not downloaded still qualifies. The
        // list is empty when RewardPrefs says chests cannot be opened, and shorter than two when
        // too few rewards qualify.
        int CHESTS_TO_SELECT_COUNT = 2;
        List<RewardItem> wallpapers = new ArrayList<>(CHESTS_TO_SELECT_COUNT);
        if (!RewardPrefs.canOpenChests(getContext())) {
            return wallpapers;
        }

        for (RewardItem item : rewardsViewModel.getRewards()) {
            boolean isExcluded = (item.claimed && item.downloaded) || item.owned;
            if (!isExcluded) {
                wallpapers.add(item);
                if (wallpapers.size() == CHESTS_TO_SELECT_COUNT) {
                    break;
                }
            }
        }
        return wallpapers;
    }

    /**
     * Opens the chest that was selected before the rewarded ad.
     */
    private void revealSelectedChest() {
        // Sets the adapter's pending position and rebinds that row, which starts its open
        // animation.
        chestAdapter.revealChest(selectedIndex);
    }

    private void refreshRewardState() {
        rewardsViewModel.loadRewards();
    }

    private void showClaimedState() {
        titleView.setText(getString(R.string.daily_multiple_chests_claimed_title));
        subtitleView.setText(getString(R.string.daily_multiple_chests_claimed_subtitle));
        subtitleView.setTextColor(ContextCompat.getColor(requireContext(), R.color.daily_chests_dialog_subtitle_claimed));
    }

    /**
     * Native ads are shown as the stream emits them. UI state is filtered to unhandled entries and
     * observed on the main thread, and each requested action marks the state handled before acting
     * so it is not repeated.
     */
    private void subscribeUiState() {
        disposables.add(rewardsViewModel.getNativeAdStream()
                .subscribe(nativeAdItem -> {
                    showNativeAd(nativeAdItem);
                }, throwable -> {
                    Log.e("DailyRewardChestsDialog", "dailyRewardNativeAd", throwable);
                }));
        disposables.add(rewardsViewModel.getUiState()
                .filter(state -> !state.handled)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    if (state.closeRequested) {
                        state.markHandled();
                        // Closing through the model's state also records the open time.
                        RewardPrefs.setLastChestsOpenTime(getContext(), System.currentTimeMillis());
                        closeDialog();
                    }
                    if (state.showRewardedAdRequested) {
                        state.markHandled();
                        showRewardedAd();
                    }
                    if (state.hideAnimationRequested) {
                        state.markHandled();
                        // Pops the overlay added by showRewardAnimation, using the same back stack
                        // name.
                        getChildFragmentManager().popBackStack("RewardAnimationFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }, throwable -> {
                    Log.e("DailyRewardChestsDialog", "getUiStateStream", throwable);
                }));
    }

    private void markPrizeIndex(int prizeIdx) {
    }

    /**
     * Shows the current ad with rewardedAdListener; the third argument turns on immersive mode.
     */
    private void showRewardedAd() {
        rewardedAd.show(getActivity(), rewardedAdListener, true);
    }

    private void showAskWatchVideo() {
        // Without a loaded ad the tap does nothing and the chest stays closed.
        if (!rewardedAd.isLoaded()) {
            return;
        }
        RewardChestsAskWatchVideo instance = RewardChestsAskWatchVideo.newInstance();
        // Shown on the parent fragment manager, beside this dialog rather than inside it.
        instance.show(getFragmentManager(), "RewardChestsAskWatch");
    }

    /**
     * Show the won wallpaper in an overlay animation
     */
    private void showRewardAnimation(RewardItem rewardItem) {
        // The overlay goes into this dialog's overlay container through the child fragment manager
        // and onto its back stack, so either a back press or the hide-animation state can remove
        // it.
        String imageUrl = CdnUrls.getLivewallpaperUrl(getContext()) + "images/" + rewardItem.wallpaper.preview_por;
        RewardAnimationFragment fragment = RewardAnimationFragment.newInstance(imageUrl, false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.daily_reward_overlay, fragment, "RewardAnimationFragment");
        ft.addToBackStack("RewardAnimationFragment");
        ft.commit();
    }

    private void showWarnLeave() {
        // Returns quietly when the fragment is detached.
        if (getFragmentManager() == null) return;
        RewardChestsWarnLeave instance = RewardChestsWarnLeave.newInstance();
        instance.show(getFragmentManager(), "RewardChestsWarnLeave");
    }

    // ============================================================================================
    //  Adapter methods for revealing chests
    // ============================================================================================

    @Override
    public void onChestSelected(int position) {
        // Kept until the ad flow finishes; a later tap overwrites it.
        selectedIndex = position;
        // before we can open the second chest, we have to watch a rewarded ad or just cancel.
        showAskWatchVideo();
    }

    @Override
    public void onEmptyChestOpened() {
        // Both open callbacks fire when the animation starts, so the stored time is that of the
        // first chest tapped, empty or not.
        if (openCount == 0) {
            // remember when the chests were first opened
            RewardPrefs.setLastChestsOpenTime(getContext(), System.currentTimeMillis());
        }
        openCount++;
    }

    @Override
    public void onChestPrizeRevealed(int position, String prizeText) {
        // The adapter calls this each time an open finishes once two are open; prizeText is
        // "Nothing" or starts with a newline, and the win string receives it as its argument.
        resultShown = true;

        markPrizeIndex(position);

        // prize or not prize
        if (prizeText.toLowerCase().equals("nothing"))
            subtitleView.setText(getString(R.string.daily_reward_you_lose));
        else
            subtitleView.setText(getString(R.string.daily_reward_you_win, prizeText));

        subtitleView.setTextColor(ContextCompat.getColor(requireContext(), R.color.daily_chests_dialog_subtitle_claimed));
    }

    // chest with a wallpaper opened: claim it and show it in the overlay animation
    @Override
    public void onWallpaperWon(RewardItem rewardItem) {
        // Counts the open and the claim, claims the reward in the model, adds the item before
        // showing the overlay, and logs one prize.
        if (openCount == 0) {
            // remember when the chests were first opened
            RewardPrefs.setLastChestsOpenTime(getContext(), System.currentTimeMillis());
        }
        openCount++;
        claimedCount++;
        rewardsViewModel.onRewardClaimed();
        // show animation after addRewardItem
        rewardsViewModel.addRewardItem(rewardItem);
        showRewardAnimation(rewardItem);
        // log
        rewardHelper.logDailyRewardChestsPrizeCount(1);
    }

    // ============================================================================================
    //  Fragment lifecycle
    // ============================================================================================

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press closes layers in order: first the reward overlay on the child back stack,
        // then, if a chest was opened while wallpapers remain unclaimed, the leave warning, and
        // otherwise the dialog itself.
        return new Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                    return;
                }
                if (openCount > 0 && hasChestsLeft()) {
                    showWarnLeave();
                    return;
                }
                closeDialog();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rewardHelper = new FirebaseEventsHelper(getContext());

        // The rewarded ad starts loading early so it can be ready by the time a chest is tapped
        // after the second open.
        loadRewardedAd();

        rewardsViewModel = ViewModelProviders.of(requireActivity()).get(RewardsViewModel.class);
        rewardsViewModel.loadNativeAd();

        // list of available wallpapers
        refreshRewardState();

        // The style is set in onCreate, before onCreateDialog builds the dialog with getTheme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is made full size, titleless and transparent before content is added, since
        // requestFeature fails after that.
        if (getShowsDialog() && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_daily_reward_multiple_chests_no_bg, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (hasChests && !resultShown && openCount > 0 && openCount < 2) {
            resultShown = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops chest animations without their end callbacks, which would otherwise rebind the
        // adapter after the list view is gone.
        if (chestAdapter != null) {
            chestAdapter.cancelAnimations();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishes a reveal that onRewardedAdClosed deferred because the fragment was not resumed.
        if (rewardEarned) {
            rewardEarned = false;
            revealSelectedChest();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions live from onStart to onStop; onStop uses clear, which unlike dispose keeps
        // the CompositeDisposable usable for the next onStart.
        subscribeUiState();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        chestList = view.findViewById(R.id.chests);
        adContainer = view.findViewById(R.id.adView);
        closeButton = view.findViewById(R.id.close);

        // The counters reset with every new view, so a recreated view starts with no opens.
        openCount = 0;
        claimedCount = 0;
        chestCount = 0;

        List<RewardItem> wallpapers = pickChests();
        hasChests = !wallpapers.isEmpty();
        chestCount = wallpapers.size();
        // Padding to the adapter's fixed four items with EMPTY and shuffling puts the wallpapers
        // at random positions; with no chests the list stays empty and the adapter draws gray
        // chests.
        if (hasChests) {
            while (wallpapers.size() < 4) {
                wallpapers.add(RewardItem.EMPTY);
            }
            Collections.shuffle(wallpapers);
        }

        // firebase logging
        if (hasChests) {
            rewardHelper.logDailyRewardMultipleChests();
        } else {
            // With nothing to open, the result counts as shown and the claimed message appears at
            // once.
            resultShown = true;
            showClaimedState();
            rewardHelper.logCallerScreenComeBackTomorrow();
        }

        // RecyclerView
        chestAdapter = new RewardChestsAdapter(requireContext(), this, wallpapers);
        // Two columns lay the four chests out as a 2x2 grid.
        int spanCount = 2;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), spanCount);
        chestList.setAdapter(chestAdapter);
        chestList.setLayoutManager(gridLayoutManager);

        // close button
        closeButton.setOnClickListener(v -> {
            if (hasChests && !resultShown && openCount > 0) {
            }
            // Same leave rule as back press: warn if a chest was opened and wallpapers remain
            // unclaimed.
            if (openCount > 0 && hasChestsLeft()) {
                showWarnLeave();
                return;
            }
            closeDialog();
        });

        // mark daily rewards as seen
        ThemeSettings.setDailyRewardsSeen(getContext(), true);
    }

    /**
     * Tells the model first, then dismisses only when the fragment is shown as a dialog.
     */
    private void closeDialog() {
        rewardsViewModel.onDialogClosed();
        if (getShowsDialog()) {
            dismiss();
        }
    }
}
