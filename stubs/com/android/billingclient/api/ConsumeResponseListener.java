// Stand-in for Google Play Billing Library 3 (com.android.billingclient:billing): a billing service, not rebuilt.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
