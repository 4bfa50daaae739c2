/*
 * Turns an AdMob paid-event value into revenue reports for Firebase, Facebook app events and
 * Adjust. Only a non-null value above zero micros is reported; anything else is just logged.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import animated.wallpapers.future.clock.widget.R;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.utils.CrashReporter;

import java.math.BigDecimal;
import java.util.Currency;

public final class AdRevenueTracker {

    /**
     * First logs the raw micros with the ad unit and network, then reports the converted amount.
     * For example, 1,250,000 micros becomes 1.25 in the ad's currency.
     */
    public static void trackAdImpression(Context context, AdValue adValue,
                                          ResponseInfo responseInfo, String adUnit){
        Log.d("AdRevenueManager", "onAdImpressionEvent");
        // A null value, or zero or negative micros, skips every report.
        if(adValue != null && adValue.getValueMicros() > 0){
            Bundle extras = new Bundle();
            extras.putLong("valuemicros", adValue.getValueMicros());
            extras.putString("currency", adValue.getCurrencyCode());
            extras.putString("precision", String.valueOf(adValue.getPrecisionType()));
            // Include the ad unit id and ad network.
            extras.putString("adunitid", adUnit);
            // The network name is added only when response info is available; otherwise that key
            // is left out.
            if(responseInfo != null) extras.putString("network", responseInfo.getMediationAdapterClassName());
            FirebaseAnalytics.getInstance(context).logEvent("paid_ad_impression", extras);
            // update firebase and facebook
            // multiply micros to 10^-6
            double value = adValue.getValueMicros()/1000000.0d;
            Bundle firebaseParams = new Bundle();
            firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
            firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, value);
            FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real", firebaseParams);

            try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // Double.toString keeps the short decimal form, so 0.1 becomes BigDecimal 0.1 rather
            // than the long binary expansion that new BigDecimal(double) would give.
            // Currency.getInstance throws for an unknown code; the catch handles that and skips
            // the remaining steps.
            logger.logPurchase(new BigDecimal(Double.toString(value)), Currency.getInstance(adValue.getCurrencyCode()));
            Bundle fbParams = new Bundle();
            fbParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, adValue.getCurrencyCode());
            logger.logEvent("user_rev_impression", value, fbParams);

                // An empty token resource ends the method here, after Facebook has already been
                // sent, so only the Adjust report is left out.
                String token = context.getString(R.string.event_adjust_user_rev_impression);
                if (token.isEmpty()) return;
                AdjustEvent adjustEvent = new AdjustEvent(token);
                adjustEvent.setRevenue(value, adValue.getCurrencyCode());
                Adjust.trackEvent(adjustEvent);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.logException(e);
            }
        } else {
            Log.d("AdRevenueManager", "invalid ad value");
        }
    }
}
