/*
 * Shows a borderless, title-less notice that a reward is still locked, which ignores taps outside
 * it and closes through its OK button.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import animated.wallpapers.future.clock.widget.R;

public class RewardLockedDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reward_locked, container);
        if (getShowsDialog()){
            // The title feature has to be requested before the dialog's content is set, and only
            // when shown as a dialog, since getDialog is null otherwise.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.reward_locked_ok).setOnClickListener(v -> {
            if (getShowsDialog()) dismiss();
        });
    }
}
