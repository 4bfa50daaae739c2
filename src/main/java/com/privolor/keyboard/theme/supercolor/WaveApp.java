package com.privolor.keyboard.theme.supercolor;

import android.app.Application;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.supercolor.billing.BillingClientLifecycle;
import com.privolor.keyboard.theme.supercolor.helper.FlurryHelper;
import com.privolor.keyboard.theme.supercolor.paths.SplitSettings;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.util.AppState;

import java.util.Collection;

import app.notification.NotificationHelper;

/**
 * The application: sets up what the screens expect at start and holds the live-wallpaper list.
 */
public class WaveApp extends Application {

    /** The live wallpapers the start fetched (or read from the cache); null until then. */
    public static Collection<AppAttrib> wallpapers;

    static WaveApp instance;

    private BillingClientLifecycle billingClientLifecycle;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // a second application instance in the same process keeps the first one
        }
        registerActivityLifecycleCallbacks(AppState.getInstance());
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        ThemeSettings.resetSessionClicks(this);
        FlurryHelper.setupFlurry(this);
        NotificationHelper.createChannel(this);
        AdsManager.getInstance(this).init();
        billingClientLifecycle = new BillingClientLifecycle(this);
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        return billingClientLifecycle;
    }

    /** Split test forced on this device through the developer settings ("settings_dev"). */
    public static String getTestSplitKey() {
        return SplitSettings.getSplitName(instance);
    }

    public static String getTestSplitValue() {
        return SplitSettings.getSplitVariant(instance);
    }
}
