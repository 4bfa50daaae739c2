/*
 * Lists rewards in a two-column grid and runs a once-per-second countdown to the next claimable
 * reward. Taps are debounced and routed by the item's state: claimed or free items are shown,
 * locked ones raise a notice dialog, and an unlocked, unclaimed one is claimed and followed by a
 * reveal animation over the activity. With the split flag on, the list keeps only the first and
 * the free items, a toolbar gift icon reflects daily reward availability, and the timer follows
 * daily reward times from stored preferences. A UI state subscription made on each resume pops the
 * animation and refreshes the list, timer and icon; it and the timer stop in onPause.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.experiments.SimpleSplitFlags;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.livewallpaper.reward.RewardPrefs;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class RewardsFragment extends Fragment {

    private static final String TAG = "RewardsFragment";
    private RewardsViewModel viewModel;
    private RewardsAdapter.ItemClickListener itemClickListener;
    private GridLayoutManager layoutManager;
    private RewardsAdapter adapter;
    /**
     * Time of the last accepted tap; rejected taps leave it unchanged.
     */
    private long lastClickTime;
    private View timerBackground;
    private TextView claimNextText;
    private View claimUntilNextView;
    private View timerIcon;
    private View claimButton;
    /**
     * Cleared, not disposed, in onPause, so the same container accepts the next resume's
     * subscription.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept apart from disposables so updateTimerText can stop the countdown without dropping the
     * UI state subscription.
     */
    private Disposable timerDisposable;
    /**
     * Epoch milliseconds; zero until first computed, which onResume treats as "not yet set".
     */
    private long nextRewardTime;
    private boolean noMoreRewards;
    /**
     * Snapshot of the split flag taken in onCreate; other methods read the flag live.
     */
    private boolean rewardsEnabled;
    private MenuItem giftMenuItem;

    public RewardsFragment() {
        itemClickListener = (view, position, item) -> {
            long nowTime = System.currentTimeMillis();
            // Example: a tap 1,500 ms after the last accepted one is under the 2,000 ms limit and
            // is dropped.
            boolean tryingToClickTooFast = nowTime - lastClickTime < TimeUnit.SECONDS.toMillis(2);
            if (tryingToClickTooFast) {
                Log.d(TAG, "User is clicking too fast. Skipping.");
                return;
            }
            lastClickTime = nowTime;

            // Claimed or free items just open the reward, with no claim and no animation.
            if (item.claimed || item.free) {
                viewModel.showReward(item);
                return;
            }

            if (!item.unlocked) {
                RewardLockedDialog dialog = new RewardLockedDialog();
                dialog.show(getChildFragmentManager(), "RewardLockedDialog");
                return;
            }

            // position indexes the filtered list in the adapter and is passed to the view model as
            // is.
            viewModel.claimReward(position);
            openRewardAnimation(item);
        };
    }

    private RewardsAdapter createAdapter() {
        List<RewardItem> rewards = viewModel.getRewards();
        rewards = filterRewards(rewards);
        RewardsAdapter adapter = new RewardsAdapter(rewards);
        adapter.setItemClickListener(itemClickListener);
        return adapter;
    }

    private void disposeTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    private List<RewardItem> filterRewards(List<RewardItem> rewards) {
        // Copied so that removal leaves the view model's list untouched.
        List<RewardItem> filtered = new ArrayList<>(rewards);
        if (SimpleSplitFlags.current().enabled) {
            // in simple split mode, keep only the first reward and the free ones
            int i = 0;
            Iterator<RewardItem> iterator = filtered.iterator();
            while (iterator.hasNext()) {
                RewardItem item = iterator.next();
                if (i > 0 && !item.free) {
                    iterator.remove();
                }
                i++;
            }
        }
        return filtered;
    }

    private void scrollToClaimable() {
        List<RewardItem> rewards = adapter.getItems();
        if (rewards == null || rewards.isEmpty()) return;

        for (int i = 0; i < rewards.size(); i++) {
            RewardItem reward = rewards.get(i);
            // Scrolls to the first unlocked, unclaimed item with a 10 px offset; if there is none,
            // the list stays where it is.
            if (reward.unlocked && !reward.claimed) {
                layoutManager.scrollToPositionWithOffset(i, 10);
                return;
            }
        }
    }

    private void showRewardDialog() {
        // The dialog appears only while the daily reward is available.
        if (RewardPrefs.isDailyRewardAvailable(getContext())) {
            PackageNameUtils.showDailyRewardDialog(getFragmentManager());
        }
    }

    private void handleRewardArgs() {
        Bundle args = getArguments();
        if (args == null) return;

        // Only in split mode, and only with extra_reward_action set to true, does opening this
        // screen pop the daily reward dialog.
        if (SimpleSplitFlags.current().enabled) {
            boolean openRewardAction = args.getBoolean("extra_reward_action", false);
            if (!openRewardAction) return;

            showRewardDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(RewardsViewModel.class);
        rewardsEnabled = SimpleSplitFlags.current().enabled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the flag no options menu is requested, so giftMenuItem stays null and
        // updateGiftIcon does nothing.
        if (rewardsEnabled) setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this menu's items.
        menu.clear();
        inflater.inflate(R.menu.menu_rewards, menu);
        giftMenuItem = menu.findItem(R.id.menu_rewards_gift);
        updateGiftIcon();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_rewards_gift) {
            return super.onOptionsItemSelected(item);
        }
        PackageNameUtils.showDailyRewardDialog(getFragmentManager());
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing marks the timer disposed, which lets startTimer create a new one on resume.
        if (timerDisposable != null) timerDisposable.dispose();
        if (disposables != null) disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Computed here only while unset; later changes arrive through the refresh flag of the UI
        // state.
        if (nextRewardTime <= 0) {
            updateNextRewardTime();
        }
        startTimer();
        // Catches a highlight change made while paused before the UI state subscription starts.
        refreshIfChanged();
        scrollToClaimable();
        updateGiftIcon();
        disposables.add(viewModel.getUiState().filter(state -> !state.loading).observeOn(AndroidSchedulers.mainThread()).subscribe(state -> {
            // Pops the animation fragment and anything above it, matching the back stack name used
            // in openRewardAnimation.
            if (state.hideAnimationRequested) getFragmentManager().popBackStack("RewardAnimationFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (state.refresh) {
                state.consume();
                refreshRewardList();
                refreshTimer();
                updateGiftIcon();
            }
        }, e -> Log.e(TAG, "uiStateStream", e)));
    }

    private void refreshRewardList() {
        // Filtered the same way as in createAdapter so positions keep matching the adapter.
        List<RewardItem> updates = filterRewards(viewModel.getUpdatedRewards());
        adapter.setItems(updates);
        adapter.notifyItemRangeChanged(0, updates.size());
    }

    private void refreshIfChanged() {
        List<RewardItem> lastItems = adapter.getItems();
        // An empty adapter skips the comparison.
        if (lastItems == null || lastItems.size() == 0) return;
        // Compares the index of the first highlighted item before and after, with -1 for none;
        // e.g. old 2 and new 3 trigger a refresh, as does a highlight appearing or vanishing.
        int lastFound = -1;
        for (int i = 0; i < lastItems.size(); i++) {
            if (lastItems.get(i).highlighted) {
                lastFound = i;
                break;
            }
        }
        int firstFound = -1;
        List<RewardItem> updates = filterRewards(viewModel.getRewards());
        for (int i = 0; i < updates.size(); i++) {
            if (updates.get(i).highlighted) {
                firstFound = i;
                break;
            }
        }
        if (lastFound != firstFound) {
            refreshRewardList();
        }
    }

    private void updateGiftIcon() {
        if (giftMenuItem == null) return;

        if (RewardPrefs.isDailyRewardAvailable(getContext())) {
            giftMenuItem.setIcon(R.drawable.icon_daily_reward_available);
        } else {
            giftMenuItem.setIcon(R.drawable.icon_daily_reward_disabled);
        }
    }

    private void updateTimerText() {
        // With nothing left to claim, the timer stops and the whole timer area is hidden.
        if (noMoreRewards) {
            disposeTimer();
            timerBackground.setVisibility(View.GONE);
            claimNextText.setVisibility(View.GONE);
            claimUntilNextView.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);
            claimButton.setVisibility(View.GONE);
            return;
        }
        timerBackground.setVisibility(View.VISIBLE);

        long now = System.currentTimeMillis();
        long timeUntil = nextRewardTime - now;
        // Zero or less means the reward is ready: the countdown stops and the list is refreshed so
        // item states catch up.
        if (timeUntil <= 0) {
            disposeTimer();
            refreshRewardList();

            claimNextText.setVisibility(View.VISIBLE);
            claimNextText.setText(R.string.reward_claim_ready);
            claimUntilNextView.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);

            // Split mode swaps the ready text for a claim button that opens the daily reward
            // dialog.
            if (SimpleSplitFlags.current().enabled) {
                claimNextText.setVisibility(View.GONE);
                claimButton.setVisibility(View.VISIBLE);
            } else {
                claimButton.setVisibility(View.GONE);
            }

        } else {
            // A Period built from a duration fills only hours, minutes and seconds, so hours may
            // exceed 24; e.g. 3,725,000 ms prints 01:02:05 and 30 hours prints 30:00:00.
            Period period = new Period(timeUntil);
            PeriodFormatter formatter = new PeriodFormatterBuilder()
                    .printZeroAlways().minimumPrintedDigits(2).appendHours().appendSuffix(":")
                    .printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSuffix(":")
                    .printZeroAlways().minimumPrintedDigits(2).appendSeconds()
                    .toFormatter();
            String result = formatter.print(period);
            claimNextText.setText(result);
            claimNextText.setVisibility(View.VISIBLE);
            claimUntilNextView.setVisibility(View.VISIBLE);
            timerIcon.setVisibility(View.VISIBLE);
            claimButton.setVisibility(View.GONE);
        }
    }

    private void refreshTimer() {
        updateNextRewardTime();
        startTimer();
    }

    private void updateNextRewardTime() {
        // Reset first so a refresh can bring back a timer area that was hidden.
        noMoreRewards = false;
        if (rewardsEnabled) {
            // Only in this mode does the timer area open the daily reward dialog.
            timerBackground.setOnClickListener(v -> showRewardDialog());

            // If the daily reward is not completed, the first item takes the next time from
            // preferences; a completed daily reward or an empty list ends with noMoreRewards set.
            for (RewardItem item : viewModel.getRewards()) {
                if (RewardPrefs.isDailyRewardCompleted(getContext())) continue;
                nextRewardTime = RewardPrefs.getNextDailyRewardTime(getContext());
                return;
            }
            noMoreRewards = true;
        } else {
            for (RewardItem item : viewModel.getRewards()) {
                // don't show ones already claimed
                if (!item.unlocked || !item.claimed) {
                    nextRewardTime = item.nextTime;
                    return;
                }
            }
            noMoreRewards = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        timerBackground = view.findViewById(R.id.rewards_timer_bg);
        claimNextText = view.findViewById(R.id.rewards_timer_claim_next);
        claimUntilNextView = view.findViewById(R.id.rewards_timer_claim_until_next);
        timerIcon = view.findViewById(R.id.rewards_timer_icon);
        claimButton = view.findViewById(R.id.rewards_timer_btn_claim);
        claimButton.setOnClickListener(v -> showRewardDialog());

        RecyclerView recyclerView = view.findViewById(R.id.rewards_list);
        recyclerView.setHasFixedSize(true);
        // Two columns.
        layoutManager = new GridLayoutManager(getContext(), 2);
        adapter = createAdapter();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Needs the timer views found above, since it may set a click listener on timerBackground.
        updateNextRewardTime();
        // Drawn once now because the interval waits a second before its first tick.
        updateTimerText();

        handleRewardArgs();
    }

    private void openRewardAnimation(RewardItem item) {
        // Joins the portrait preview name to the base URL's images folder; the reveal is told to
        // open the reward when dismissed.
        String url = CdnUrls.getLivewallpaperUrl(getContext()) + "images/" + item.wallpaper.preview_por;
        RewardAnimationFragment fragment = RewardAnimationFragment.newInstance(url, true);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added on top of the overlay container rather than replacing it, and put on the back
        // stack under the name onResume pops.
        transaction.add(R.id.activity_simple_overlay, fragment, "RewardAnimationFragment");
        transaction.addToBackStack("RewardAnimationFragment");
        transaction.commit();
    }

    private void startTimer() {
        // Keeps at most one running timer; a disposed one gets replaced.
        if (timerDisposable != null && !timerDisposable.isDisposed()) return;

        // Ticks on the computation scheduler, drops ticks the main thread cannot keep up with, and
        // updates the text on the main thread.
        timerDisposable = Flowable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(l -> updateTimerText(), e -> Log.e(TAG, "refreshTimerText", e));
    }
}
