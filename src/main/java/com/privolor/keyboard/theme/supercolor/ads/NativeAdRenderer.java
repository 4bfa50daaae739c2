/*
 * Builds AdMob native ad views from a layout chosen by the caller. It inflates a wrapper layout
 * for the ad kind and inflates the caller's layout into the wrapper's admob_native_container. It
 * then binds the ad's assets to child views found by id and registers the ad on the container.
 * createUnifiedAdView handles unified ads; createAdView handles app-install and content ads and
 * returns an empty View for any other kind. Each bind method registers its asset views, fills
 * them, and calls setNativeAd last.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class NativeAdRenderer {
    private Context context;

    public NativeAdRenderer(Context context){
        this.context =  context;
    }

    /**
     * Precondition: the inflated layout has headline and call_to_action TextViews, because these
     * are cast and filled without a null check. Every other asset view is optional and is checked
     * before use.
     */
    private void bindUnifiedAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView view) {
        // Some assets are guaranteed to be in every native ad.
        view.setHeadlineView(view.findViewById(R.id.headline));
        view.setCallToActionView(view.findViewById(R.id.call_to_action));
        view.setIconView(view.findViewById(R.id.app_icon));
        view.setImageView(view.findViewById(R.id.image));
        view.setBodyView(view.findViewById(R.id.body));
        view.setPriceView(view.findViewById(R.id.price));
        view.setStoreView(view.findViewById(R.id.store));
        view.setStarRatingView(view.findViewById(R.id.star_rating));

        ((TextView) view.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // These assets aren't guaranteed to be in every native ad, so it's important to
        // check before trying to display them.
        if (view.getBodyView() != null) {
            ((TextView) view.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        ((TextView) view.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());


        // A missing icon hides the view with INVISIBLE, which, unlike GONE, keeps its space in the
        // layout.
        if (view.getIconView() != null) {
            if (unifiedNativeAd.getIcon() == null) {
                view.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) view.getIconView()).setImageDrawable(
                        unifiedNativeAd.getIcon().getDrawable());
            }
        } else {
            Log.d("NativeFullPresenter","install ad  :geticonview is null");
        }

        // Only the first image is shown; an empty list leaves the image view as it was inflated.
        List<NativeAd.Image> images = unifiedNativeAd.getImages();
        if (view.getImageView() != null && images.size()> 0) {
            ((ImageView) view.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }

        // Price, store and rating are set VISIBLE explicitly as well as hidden, so the result does
        // not depend on the layout's initial visibility.
        if (view.getPriceView() != null) {
            if (unifiedNativeAd.getPrice() == null) {
                view.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                view.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) view.getPriceView()).setText(unifiedNativeAd.getPrice());
            }
        }

        if (view.getStoreView() != null) {
            if (unifiedNativeAd.getStore() == null) {
                view.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                view.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) view.getStoreView()).setText(unifiedNativeAd.getStore());
            }
        }

        if (view.getStarRatingView() != null) {
            if (unifiedNativeAd.getStarRating() == null) {
                view.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) view.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
                view.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        view.setNativeAd(unifiedNativeAd);

    }


    /**
     * Follows the unified binder's pattern for the app-install format, registering only the
     * headline, call to action, icon and image views by id.
     */
    private void bindAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView view) {
        // Some assets are guaranteed to be in every NativeAppInstallAd.
        view.setHeadlineView(view.findViewById(R.id.headline));
        view.setCallToActionView(view.findViewById(R.id.call_to_action));
        view.setIconView(view.findViewById(R.id.app_icon));
        view.setImageView(view.findViewById(R.id.image));

        ((TextView) view.getHeadlineView()).setText(appInstallAd.getHeadline());

        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (view.getBodyView() != null) {
            ((TextView) view.getBodyView()).setText(appInstallAd.getBody());
        }

        ((TextView) view.getCallToActionView()).setText(appInstallAd.getCallToAction());


        // An absent icon view is only logged, not treated as an error.
        if (view.getIconView() != null) {
            ((ImageView) view.getIconView()).setImageDrawable(
                    appInstallAd.getIcon().getDrawable());
        } else {
            Log.d("NativeFullPresenter","install ad  :geticonview is null");
        }

        List<NativeAd.Image> images = appInstallAd.getImages();
        if (view.getImageView() != null && images.size()> 0) {
            ((ImageView) view.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }

        if (view.getPriceView() != null) {
            if (appInstallAd.getPrice() == null) {
                view.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                view.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) view.getPriceView()).setText(appInstallAd.getPrice());
            }
        }

        if (view.getStoreView() != null) {
            if (appInstallAd.getStore() == null) {
                view.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                view.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) view.getStoreView()).setText(appInstallAd.getStore());
            }
        }

        if (view.getStarRatingView() != null) {
            if (appInstallAd.getStarRating() == null) {
                view.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) view.getStarRatingView()).setRating(appInstallAd.getStarRating().floatValue());
                view.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        view.setNativeAd(appInstallAd);

    }

    /**
     * The logo slot reuses the app_icon id, so one layout can serve both content and app-install
     * ads. Every text view here is null-checked, so a layout without a headline or call to action
     * still binds.
     */
    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView view) {
        // Get the view objects and placeholders for all the assets that we need to show in the ad.
        view.setHeadlineView(view.findViewById(R.id.headline));
        view.setCallToActionView(view.findViewById(R.id.call_to_action));
        view.setLogoView(view.findViewById(R.id.app_icon));
        view.setImageView(view.findViewById(R.id.image));

        if (view.getHeadlineView()!=null) ((TextView) view.getHeadlineView()).setText(contentAd.getHeadline());
        if (view.getBodyView()!=null) ((TextView) view.getBodyView()).setText(contentAd.getBody());
        if (view.getCallToActionView()!=null) ((TextView) view.getCallToActionView()).setText(contentAd.getCallToAction());
        if (view.getAdvertiserView()!=null) ((TextView) view.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();
        if (view.getImageView() != null && images.size()>0) {
            ((ImageView) view.getImageView()).setImageDrawable(
                    images.get(0).getDrawable());
        }
        // The logo is optional: a null logo hides the view; otherwise the view is filled and
        // shown.
        NativeAd.Image logoImage = contentAd.getLogo();
        if (view.getLogoView() != null ) {
            if (logoImage == null) {
                view.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) view.getLogoView()).setImageDrawable(
                        logoImage.getDrawable());
                view.getLogoView().setVisibility(View.VISIBLE);
            }
        } else {
            Log.d("NativeFullPresenter","content ad  :geticonview is null");
        }

        // Assign native ad object to the native view.
        view.setNativeAd(contentAd);
    }

    /**
     * Chooses the wrapper layout by the runtime type of nativeAd. The admob_native_container
     * element in each wrapper must be the matching ad view class, or the cast fails.
     */
    public View createAdView(NativeAd nativeAd, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View adLayoutModel;
        if (nativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAd ad = (NativeAppInstallAd) nativeAd;
            Log.d("NativeFullPresenter", "setupAdView " + ad);
            adLayoutModel = inflater.inflate(R.layout.admob_native_container_appinstall, null);
            ViewGroup adContainer = adLayoutModel.findViewById(R.id.admob_native_container);

            // Add all ad assets to the ad view.
            inflater.inflate(layoutId, adContainer, true);
            // Binding runs after the caller's layout is attached, so findViewById inside the
            // binder can reach its children.
            bindAppInstallAd(ad, (NativeAppInstallAdView) adContainer);
            // Returns the container, not the outer inflated layout.
            return adContainer;
        } else  if (nativeAd instanceof NativeContentAd) {
            NativeContentAd ad = (NativeContentAd) nativeAd;
            Log.d("NativeFullPresenter", "setupAdView " + ad);
            adLayoutModel = inflater.inflate(R.layout.admob_native_container_content, null);
            ViewGroup adContainer = adLayoutModel.findViewById(R.id.admob_native_container);

            // Add all ad assets to the ad view.
            inflater.inflate(layoutId, adContainer, true);
            bindContentAd(ad, (NativeContentAdView) adContainer);
            return adContainer;
        } else {
            Log.w("NativeFullPresenter", "setupAdView - Unknown ad type " + nativeAd);
            // An unknown format gets a blank view instead of an exception, so callers always
            // receive a non-null View.
            return new View(context);
        }

    }

    /**
     * Same inflate-then-bind sequence for unified ads, with no type check, so the wrapper's
     * container must be a UnifiedNativeAdView.
     */
    public View createUnifiedAdView(UnifiedNativeAd unifiedNativeAd, int layoutId){
        LayoutInflater inflater = LayoutInflater.from(context);
        View adLayoutModel;
        adLayoutModel = inflater.inflate(R.layout.admob_native_unified_parent, null);
        ViewGroup adContainer = adLayoutModel.findViewById(R.id.admob_native_container);

        // Add all ad assets to the ad view.
        inflater.inflate(layoutId, adContainer, true);
        bindUnifiedAd(unifiedNativeAd,(UnifiedNativeAdView)adContainer);
        return adContainer;
    }
}
