// Stand-in for Google Mobile Ads (play-services-ads 19.x): the view a native ad is shown in, holding its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Only stores each asset view, registering nothing with an ad; with no advertiser setter here,
 * getAdvertiserView always gives null.
 */
public class NativeAdView extends FrameLayout {
    private View headline, body, callToAction, icon, image, price, store, starRating, advertiser, logo;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) { headline = v; }
    public void setCallToActionView(View v) { callToAction = v; }
    public void setIconView(View v) { icon = v; }
    public void setImageView(View v) { image = v; }
    public void setBodyView(View v) { body = v; }
    public void setPriceView(View v) { price = v; }
    public void setStoreView(View v) { store = v; }
    public void setStarRatingView(View v) { starRating = v; }
    public void setLogoView(View v) { logo = v; }
    public View getHeadlineView() { return headline; }
    public View getBodyView() { return body; }
    public View getCallToActionView() { return callToAction; }
    public View getIconView() { return icon; }
    public View getImageView() { return image; }
    public View getPriceView() { return price; }
    public View getStoreView() { return store; }
    public View getStarRatingView() { return starRating; }
    public View getAdvertiserView() { return advertiser; }
    public View getLogoView() { return logo; }
}
