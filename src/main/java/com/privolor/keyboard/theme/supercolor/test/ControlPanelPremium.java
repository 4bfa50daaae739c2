/*
 * Shows a test screen with one button that removes three named features through the billing
 * lifecycle held by the application object. onCreate must run first, because it sets
 * billingLifecycle before the click handler can call removeAllFeatures.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.billing.BillingClientLifecycle;

public class ControlPanelPremium extends AppCompatActivity {

    private BillingClientLifecycle billingLifecycle;

    private void removeAllFeatures() {
        // The features are removed one at a time in a fixed order: the 3D feature, then vfx touch,
        // then the combined feature.
        billingLifecycle.removeFeature("feature_3d");
        billingLifecycle.removeFeature("feature_vfx_touch");
        billingLifecycle.removeFeature("feature_all");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_premium);
        // The cast requires the application class to be WaveApp; any other application type throws
        // ClassCastException here.
        WaveApp app = (WaveApp) getApplication();
        billingLifecycle = app.getBillingClientLifecycle();

        findViewById(R.id.cp_premium_remove_all).setOnClickListener((v) -> removeAllFeatures());
    }
}
