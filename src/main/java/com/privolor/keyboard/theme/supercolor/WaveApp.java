package com.privolor.keyboard.theme.supercolor;

import android.app.Application;

import com.privolor.keyboard.theme.supercolor.billing.BillingClientLifecycle;
import com.privolor.keyboard.theme.supercolor.paths.SplitSettings;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.Collection;

import app.notification.NotificationHelper;

/**
 * The application: sets up what the screens expect at start and holds the live-wallpaper list.
 */
public class WaveApp extends Application {

    /** The live wallpapers the start fetched (or read from the cache); null until then. */
    public static Collection<AppAttrib> wallpapers;

    private static WaveApp instance;

    private BillingClientLifecycle billingClientLifecycle;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NotificationHelper.createChannel(this);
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
