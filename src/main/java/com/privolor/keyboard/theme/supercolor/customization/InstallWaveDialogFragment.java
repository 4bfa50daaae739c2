/*
 * Builds a dialog that asks the user to install a keyboard. It plays a looping preview video when
 * the arguments carry both a video URI and the preview flag, and shows a placeholder image
 * otherwise. The body text gets a first-line indent and a display event is logged; the button
 * marks the click in ThemeSettings, logs it, dismisses the dialog and calls
 * Main.installWaveKeyboard. onCreate sets analytics, and the fragment framework runs it before
 * onCreateDialog builds the dialog.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.CurtainVideoView;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

public class InstallWaveDialogFragment extends DialogFragment {

    private FirebaseAnalytics analytics;
    private String splitTestVariant;

    /**
     * Applies one LeadingMarginSpan over the whole text. The first argument indents the first line
     * of each paragraph and the second indents every later line, so passing 0 as the second
     * indents only the first line.
     */
    private SpannableString indentText(String text, int leftIndent, int topIndent) {
        SpannableString spannableString = new SpannableString(text);
        LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(leftIndent, topIndent);
        spannableString.setSpan(leadingMarginSpan, 0, text.length(), 0);
        return spannableString;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Use the Builder class for convenient dialog construction
            LayoutInflater inflater = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View view = inflater.inflate(R.layout.install_wave_dialog_anim3, null);

            Bundle bundle = getArguments();

            Uri movieUri = null;
            boolean showMovie = false;
            // With no arguments both defaults stay, which selects the placeholder branch.
            if (bundle != null) {
                movieUri = bundle.getParcelable("arg_movie_uri");
                showMovie = bundle.getBoolean("arg_has_video_preview", false);
            }

            CurtainVideoView videoView = view.findViewById(R.id.curtainVideoView);
            videoView.setVisibility(View.VISIBLE);
            // The video needs both the flag and a non-null URI; otherwise the video view is hidden
            // and the placeholder image shown.
            if (showMovie && movieUri != null) {
                videoView.setSizeRatio(0.7294118f);
                videoView.setLoop(true);
                videoView.startVideo(movieUri, 0, 0);
            } else {
                videoView.setVisibility(View.GONE);
                ImageView imgPreview = view.findViewById(R.id.imgPreview);
                imgPreview.setImageResource(R.drawable.image_loading_placeholder);
                imgPreview.setVisibility(View.VISIBLE);
            }

            int indent = (int) getResources().getDimension(R.dimen.install_wave_text_indent);

            TextView textView = view.findViewById(R.id.textView1);
            CharSequence indentedText = indentText(textView.getText().toString(), indent, 0);
            textView.setText(indentedText);

            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("option", "final");
            analytics.logEvent("install_wave_dialog", analyticsBundle);

            View btnGetItNow = view.findViewById(R.id.btnGetItNow);
            btnGetItNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records and logs the click before dismissing; the install call then uses the
                    // fragment's context.
                    ThemeSettings.markClickGetKeyboard(getContext());

                    Bundle bundle = new Bundle();
                    bundle.putString("option", "final");
                    bundle.putString("split_test_variant", splitTestVariant);
                    analytics.logEvent("install_wave_ok", bundle);
                    dismiss();
                    Main.installWaveKeyboard(getContext());
                }
            });
            builder.setView(view);

            AlertDialog alertDialog = builder.create();
            // A transparent window background lets only the inflated layout's own drawing show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            return alertDialog;

        } catch (Exception e) {
            // Any failure while building falls back to DialogFragment's default dialog instead of
            // propagating.
            Log.e("InstallWaveDialog", "onCreateDialog", e);
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }
}
