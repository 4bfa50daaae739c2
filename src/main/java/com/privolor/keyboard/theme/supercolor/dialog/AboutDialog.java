/*
 * Builds a title-less dialog with a transparent window background. It shows a formatted details
 * line and two more tappable items. Each tap starts an ACTION_VIEW intent for a fixed web address,
 * using the context passed to the constructor.
 */
package com.privolor.keyboard.theme.supercolor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.TextView;

import animated.wallpapers.future.clock.widget.R;

/**
 * Create about info dialog
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView below, because the
        // platform rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The background is made transparent only when a window exists; the null check keeps a
        // window-less dialog from throwing here.
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_about);
        TextView appDetails = findViewById(R.id.WaveLink);
        // The string resource is a format string, and the fixed version text fills its single
        // argument.
        String text = context.getResources().getString(R.string.WaveLink, "5.0.2");
        appDetails.setText(text);

        // The details line and the two items found below are looked up in the layout set on the
        // line above, so that layout has to contain these ids or findViewById returns null.
        appDetails.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"))));

        findViewById(R.id.TermsOfService).setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio-pages.example/terms-and-conditions.html"))));

        findViewById(R.id.PrivacyPolicy).setOnClickListener(view -> openPrivacyPolicy(context));
    }

    private static void openPrivacyPolicy(Context context) {
        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://www.vendor-site.example/privacy-policy")));
    }

}
