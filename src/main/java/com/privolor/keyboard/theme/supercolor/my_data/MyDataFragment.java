/*
 * Privacy screen whose two switches and delete button read and write flags through AdFlags. Each
 * switch is inverted from its flag: checked means tracking or personalised ads are off. Checking a
 * switch opens a confirmation dialog, and only its Yes button writes the disabled flag. No or
 * cancelling unchecks the switch again, while unchecking a switch writes the enabled flag at once.
 * Data deletion is also confirmed by dialog. Confirmed actions and the screen view are logged to
 * Firebase Analytics with an action parameter.
 */
package com.privolor.keyboard.theme.supercolor.my_data;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.utils.AdFlags;
import com.privolor.keyboard.theme.utils.CrashReporter;

public class MyDataFragment extends Fragment {
    private Switch stopTrackingSwitch;
    private Switch personalizedAdsSwitch;

    private void sendEvent(String eventName, String value) {
        // Analytics failures are logged and sent to CrashReporter rather than thrown, so a
        // confirmed action still finishes.
        try {
            Bundle params = new Bundle();
            params.putString("action", value);
            FirebaseAnalytics.getInstance(getContext()).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("MyDataFragment", "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }

    private void showDeleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.delete_data_dialog_title));
        builder.setMessage(getString(R.string.delete_data_dialog_content));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            // The flags are written before the event and toast, so the deletion happens even if
            // either of those fails.
            AdFlags.deleteData(requireContext().getApplicationContext());
            sendEvent("delete_data", "true");
            dialog.dismiss();
            Toast.makeText(getContext(), getString(R.string.delete_data_completed),
                    Toast.LENGTH_LONG).show();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's buttons exist only after show(), which is why the color is set after that
        // call.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireContext(),
                R.color.negativeButtonGray));
    }

    private void showPersonalisedAdsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.disable_personalised_ads_dialog_title));
        // Dismissing with back or an outside tap counts as declining.
        builder.setOnCancelListener(dialog -> personalizedAdsSwitch.setChecked(false));
        builder.setMessage(getString(R.string.disable_personalised_ads_dialog_content));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            // Unchecking fires the switch listener with checked false, which calls
            // enablePersonalisedAds, so declining also writes the enabled flag again.
            personalizedAdsSwitch.setChecked(false);
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            AdFlags.disablePersonalisedAds(requireContext().getApplicationContext());
            sendEvent("disable_personalised_ads", "true");
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireContext(),
                R.color.negativeButtonGray));
    }

    private void showTrackingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.disable_tracking_dialog_title));
        builder.setOnCancelListener(dialog -> stopTrackingSwitch.setChecked(false));
        builder.setMessage(getString(R.string.disable_tracking_dialog_content));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            // As with the ads switch, this triggers the listener and re-stores the enabled
            // tracking flag.
            stopTrackingSwitch.setChecked(false);
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            AdFlags.disableTracking(requireContext().getApplicationContext());
            sendEvent("stop_tracking", "true");
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireContext(),
                R.color.negativeButtonGray));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_my_data, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        stopTrackingSwitch = view.findViewById(R.id.stop_tracking_switch);
        personalizedAdsSwitch = view.findViewById(R.id.disable_personalized_ads_switch);
        View deleteDataButton = view.findViewById(R.id.delete_data);

        // The stored state is applied before the listener is attached, so restoring it opens no
        // dialog and writes nothing.
        stopTrackingSwitch.setChecked(!AdFlags.isTrackingEnabled(getContext()));
        stopTrackingSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                showTrackingDialog();
            } else {
                // Re-enabling takes effect immediately, with no confirmation or analytics event.
                AdFlags.enableTracking(requireContext().getApplicationContext());
            }
        });

        // Same inversion as the tracking switch: checked reflects personalised ads being disabled.
        personalizedAdsSwitch.setChecked(!AdFlags.isPersonalisedAdsEnabled(getContext()));
        personalizedAdsSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                showPersonalisedAdsDialog();
            } else {
                AdFlags.enablePersonalisedAds(requireContext().getApplicationContext());
            }
        });

        deleteDataButton.setOnClickListener((v) -> showDeleteDataDialog());

        // Logged every time the view is created, including after configuration changes.
        sendEvent("screen_my_data", "show");
    }
}
