/*
 * Answers which premium features the user may use, and what they cost, by asking the
 * BillingClientLifecycle that the constructor takes from the Application cast to WaveApp. A
 * feature counts as available when ThemeSettings grants all premium features, or when its own
 * product or the all-features product is held. purchase picks one product to buy from the
 * requested pair.
 */
package com.privolor.keyboard.theme.supercolor.billing;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import animated.wallpapers.future.clock.widget.R;

import com.android.billingclient.api.Purchase;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

import java.util.List;

import io.reactivex.Flowable;

import static com.privolor.keyboard.theme.supercolor.billing.BillingClientLifecycle.SKU_3D;
import static com.privolor.keyboard.theme.supercolor.billing.BillingClientLifecycle.SKU_ALL;
import static com.privolor.keyboard.theme.supercolor.billing.BillingClientLifecycle.SKU_TOUCH;

/** Premium features (3D, touch VFX; background VFX is free) over the app's BillingClientLifecycle. */
public class BillingViewModel extends AndroidViewModel {

    private final BillingClientLifecycle billing;

    public BillingViewModel(@NonNull Application application) {
        super(application);
        billing = ((WaveApp) application).getBillingClientLifecycle();
    }

    public boolean needsPurchase(boolean threeD, boolean touch) {
        // True when a requested feature is not available; a feature that was not requested never
        // forces a purchase.
        return (threeD && !is3dAvailable()) || (touch && !isTouchAvailable());
    }

    public void purchase(boolean threeD, boolean touch) {
        // Both flags buy SKU_ALL and 3D alone buys SKU_3D. Any other pair, touch alone or neither,
        // buys SKU_TOUCH.
        billing.launchBillingFlow(threeD && touch ? SKU_ALL : threeD ? SKU_3D : SKU_TOUCH);
    }

    public Flowable<List<Purchase>> purchaseUpdates() {
        return billing.purchaseUpdates();
    }

    /** Bought, or granted by the rewarded video (ThemeSettings.isPremiumFeaturesGrantFull). */
    public boolean is3dAvailable() {
        // After the grant check, each call queries the held purchases up to twice.
        return ThemeSettings.isPremiumFeaturesGrantFull(getApplication())
                || billing.isPurchased(SKU_3D) || billing.isPurchased(SKU_ALL);
    }

    public boolean isTouchAvailable() {
        return ThemeSettings.isPremiumFeaturesGrantFull(getApplication())
                || billing.isPurchased(SKU_TOUCH) || billing.isPurchased(SKU_ALL);
    }

    public String getPrice3d() {
        return billing.getPrice(SKU_3D);
    }

    public String getPriceTouch() {
        return billing.getPrice(SKU_TOUCH);
    }

    public String getVfxBgPrice() {
        return getApplication().getString(R.string.free);
    }

    public String getAllFeaturesPrice() {
        return billing.getPrice(SKU_ALL);
    }

    public String getAllFeaturesFullPrice() {
        return billing.getPriceSum(SKU_3D, SKU_TOUCH);
    }

    public String getTotalPrice(boolean threeD, boolean touch, boolean all) {
        if (all || (threeD && touch)) return getAllFeaturesPrice();
        // With neither flag, getPriceSum receives no products and returns "". all, or both
        // features selected, gives the bundle price.
        return threeD ? getPrice3d() : touch ? getPriceTouch() : billing.getPriceSum();
    }
}
