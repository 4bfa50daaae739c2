/*
 * Shows a "rate us" dialog whose button opens this app's store page and whose close button
 * dismisses it. Resuming it records in ThemeSettings that the dialog has been seen. Window styling
 * and dismissal apply only when the fragment is shown as a dialog, so it can also be embedded as a
 * plain view.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.utils.ImageUtils;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

public class RateUsDialog extends DialogFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is embedded, getDialog returns null, so the window calls must stay
        // behind this check.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(STYLE_NO_TITLE); //Hide the title
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_rate_us, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the seen flag is set as soon as the dialog becomes visible,
        // even if the user neither rates nor closes it.
        ThemeSettings.setRateUsDialogSeen(getContext(), true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The store URL is built from the fixed package name in ThemeUtils, not from the running
        // context.
        view.findViewById(R.id.dialog_rate_us_button).setOnClickListener(v -> PackageNameUtils.openUrl( getContext(), PackageNameUtils.getStoreUrl( ThemeUtils.getPackageName(), null), ""));
        view.findViewById(R.id.dialog_rate_us_close).setOnClickListener(v -> {
            // In embedded mode the close button does nothing, since there is no dialog to dismiss.
            if (getShowsDialog())
                dismiss();
        });
        ImageView stars = view.findViewById(R.id.dialog_rate_us_image);
        // The stars image is loaded by name through ImageUtils.
        ImageUtils.loadImage(getContext(), stars, "olw_stars_image");

    }

}
