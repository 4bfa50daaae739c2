package com.privolor.keyboard.theme.supercolor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import animated.wallpapers.future.clock.widget.R;

/**
 * Create about info dialog
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context paramContext) {
        super(paramContext);
        requestWindowFeature(1);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_about);
        TextView appDetails = (TextView) findViewById(R.id.WaveLink);
        String text = paramContext.getResources().getString(R.string.WaveLink, "5.0.2");
        appDetails.setText(text);

        appDetails.setOnClickListener(v -> paramContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor-site.example"))));

        findViewById(R.id.TermsOfService).setOnClickListener(v -> paramContext.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.studio-pages.example/terms-and-conditions.html"))));

        findViewById(R.id.PrivacyPolicy).setOnClickListener(view -> openPrivacyPolicy(paramContext));
    }

    private static void openPrivacyPolicy(Context context) {
        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://www.vendor-site.example/privacy-policy")));
    }

}
