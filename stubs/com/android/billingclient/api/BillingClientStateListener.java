// Stand-in for Google Play Billing Library 3 (com.android.billingclient:billing): a billing service, not rebuilt.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
