// Stand-in for Google Play Billing Library 3 (com.android.billingclient:billing): a billing service, not rebuilt.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
