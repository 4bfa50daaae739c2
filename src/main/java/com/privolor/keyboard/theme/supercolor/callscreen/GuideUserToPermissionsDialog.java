/*
 * A dialog that tells the user to grant permissions. Its negative button dismisses it. Its
 * positive button opens the system details page for this app, where the permissions can be turned
 * on by hand.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import animated.wallpapers.future.clock.widget.R;

public class GuideUserToPermissionsDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two-argument inflate attaches the view to container whenever container is non-null.
        View root = inflater.inflate(R.layout.material_alert_generic, container);
        if (getShowsDialog()) {
            // The window feature is requested on the dialog's window before its content is shown,
            // and the transparent background lets the layout draw its own shape.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) root.findViewById(R.id.txtTitle)).setText(R.string.caller_stats_unlock_text);
        ((TextView) root.findViewById(R.id.txtMessage)).setText(R.string.caller_stats_guide_user_to_activate_permissions);
        TextView btnNegative = root.findViewById(R.id.btnNegative);
        btnNegative.setText(R.string.caller_stats_unlock_later);
        btnNegative.setOnClickListener(v -> {
            // When the fragment is embedded rather than shown as a dialog, the later button does
            // nothing.
            if (getShowsDialog()) {
                getDialog().dismiss();
            }
        });
        TextView btnUnlock = root.findViewById(R.id.btnPositive);
        btnUnlock.setText(R.string.caller_stats_unlock_permissions);
        btnUnlock.setOnClickListener(v -> openAppSettings());
        return root;
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<this app>" URI, so settings opens this app's own details page.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1343);
    }
}
