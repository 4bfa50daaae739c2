/*
 * Connects to Play Billing once, at construction. After a successful setup it loads the three
 * in-app products' details into skuDetails, which every price lookup and purchase launch reads.
 * Until that load finishes, prices come back as "" and launches do nothing. It follows the last
 * resumed activity through the lifecycle callbacks, so a purchase can start without being passed
 * an activity. Purchases from the flow go to purchaseUpdates subscribers, while isPurchased and
 * removeFeature query the client's held purchases directly.
 */
package com.privolor.keyboard.theme.supercolor.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

/** The app's Play Billing client: premium product prices, purchases held, purchase flow. Made by WaveApp (the constructor connects). */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener,
        Application.ActivityLifecycleCallbacks {

    public static final String SKU_3D = "feature_3d", SKU_TOUCH = "feature_vfx_touch", SKU_ALL = "feature_all";

    private final Application app;
    private BillingClient client;
    /**
     * Keyed by product id. It is filled in the billing callback and read by getPrice, getPriceSum
     * and launchBillingFlow.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * A publish subject delivers an update only to observers subscribed when it arrives; nothing
     * is replayed later.
     */
    private final PublishSubject<List<Purchase>> purchaseUpdates = PublishSubject.create();
    /**
     * Held weakly so the activity can still be garbage collected. It stays empty until the first
     * onActivityResumed.
     */
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    public BillingClientLifecycle(Application app) {
        this.app = app;
        // Registering here makes onActivityResumed record every activity resumed after
        // construction.
        app.registerActivityLifecycleCallbacks(this);
        client = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        client.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // On a failed setup no products are queried, so skuDetails stays empty and getPrice
        // returns "" for every product.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(SKU_3D, SKU_TOUCH, SKU_ALL)).setType(BillingClient.SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, (r, list) -> {
            // Premium features are switched on only when at least one product came back.
            if (list == null || list.isEmpty()) return;
            for (SkuDetails details : list) skuDetails.put(details.getSku(), details);
            // The premium products are on offer: show the premium rows (still bought or unlocked one by one).
            ThemeSettings.setAllowPremiumFeatures(app, true);
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchaseUpdates.onNext(purchases);
        }
    }

    public Flowable<List<Purchase>> purchaseUpdates() {
        return purchaseUpdates.toFlowable(BackpressureStrategy.BUFFER);
    }

    public boolean isPurchased(String sku) {
        // Compares each held in-app purchase's product id with sku. A consumed purchase is no
        // longer listed, which is how removeFeature takes a feature away.
        for (Purchase purchase : client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            if (sku.equals(purchase.getSku())) return true;
        }
        return false;
    }

    public String getPrice(String sku) {
        SkuDetails details = skuDetails.get(sku);
        return details == null ? "" : details.getPrice();
    }

    /** Sum of the products' prices, in their currency. */
    public String getPriceSum(String... skus) {
        long micros = 0;
        String currency = null;
        for (String sku : skus) {
            SkuDetails details = skuDetails.get(sku);
            // A product without loaded details makes the whole sum "". An empty argument list does
            // too, because currency then stays null.
            if (details == null) return "";
            micros += details.getPriceAmountMicros();
            currency = details.getPriceCurrencyCode();
        }
        if (currency == null) return "";
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        // Micros are millionths: 2,990,000 plus 1,990,000 gives 4,980,000, formatted as 4.98. It
        // uses the last product's currency and the default locale's style.
        return format.format(micros / 1e6);
    }

    public void launchBillingFlow(String sku) {
        SkuDetails details = skuDetails.get(sku);
        Activity activity = resumedActivity.get();
        // Without loaded details or a resumed activity, the call returns silently.
        if (details == null || activity == null) return;
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    public void removeFeature(String sku) {
        for (Purchase purchase : client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            if (sku.equals(purchase.getSku())) {
                // Every held purchase of that product is consumed, and the callback ignores the
                // outcome.
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (r, token) -> { });
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
