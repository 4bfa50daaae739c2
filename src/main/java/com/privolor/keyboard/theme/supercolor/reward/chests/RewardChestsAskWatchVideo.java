/*
 * Popup asking whether to watch a rewarded video before a chest opens. The close button only
 * dismisses it, while the yes button reports acceptance to RewardsViewModel before dismissing. The
 * model is taken from the activity, so this popup shares one instance with RewardChestsDialog.
 */
package com.privolor.keyboard.theme.supercolor.reward.chests;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;

public class RewardChestsAskWatchVideo extends DialogFragment {

    private RewardsViewModel rewardsViewModel;

    public static RewardChestsAskWatchVideo newInstance() {
        return new RewardChestsAskWatchVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardsViewModel = ViewModelProviders.of(getActivity()).get(RewardsViewModel.class);
    }

    /**
     * Window features are requested here, before the inflated view becomes the dialog's content,
     * because requestFeature must come before any content is added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // no title and transparent window background
        if (getShowsDialog()) {
            //noinspection ConstantConditions
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            //noinspection ConstantConditions
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_reward_ask_watch_video_to_open_chest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View btnClose = view.findViewById(R.id.btnClose);
        View btnYes = view.findViewById(R.id.btnYes);
        btnClose.setOnClickListener(v -> {
            // close dialog
            dismiss();
        });
        btnYes.setOnClickListener(v -> {
            // Only this button reports acceptance; closing the popup with the close button leaves
            // the model untouched.
            rewardsViewModel.onWatchVideoAccepted();
            dismiss();
        });
    }
}
