/*
 * Turns AdMob native ads into populated views. Legacy app-install and content ads go through
 * createAdView, which nests the caller's layout inside a format-specific container and uses the
 * compact populators, or through inflateAdView, which inflates one of two caller layouts and uses
 * the full populators. Unified ads go through createUnifiedAdView. Each populator registers child
 * views by id, copies text and images from the ad, hides missing optional assets with INVISIBLE so
 * the layout keeps their space, and binds the ad with setNativeAd last. An unrecognized ad type
 * yields a blank View.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.privolor.keyboard.theme.utils.CrashReporter;

import java.util.List;

public class NativeAdPresenter {

    private static final String TAG = "AdmobNativePresenter";

    /**
     * Used both to get the LayoutInflater and to create the blank fallback view.
     */
    private Context context;

    public NativeAdPresenter(Context context) {
        this.context = context;
    }

    /**
     * Fills a full-size app-install layout whose root is the ad view. Headline and call-to-action
     * are cast without null checks, so the layout must contain those ids as TextViews or this
     * throws.
     */
    private void populateInstallAdView(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));

        // find the icon
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setImageView(adView.findViewById(R.id.native_ad_media));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // The body, price, store and star-rating views are not registered in this method, so these
        // blocks take effect only if the ad view already has them registered.
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        if (adView.getIconView() != null) {
            View icon = adView.getIconView();
            if (nativeAd.getIcon() == null) {
                // A missing icon is hidden only when it is VISIBLE, so an icon that is already
                // GONE stays GONE.
                if (icon.getVisibility() == View.VISIBLE)
                    icon.setVisibility(View.INVISIBLE);
            } else {
                // A failure while reading or setting the drawable is logged and swallowed, and the
                // icon view keeps its previous image and visibility.
                try {
                    Drawable drawable = (nativeAd.getIcon()).getDrawable();
                    ((ImageView) icon).setImageDrawable(drawable);
                    icon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        } else {
            Log.d(TAG, "install ad  :geticonview is null");
        }

        // Only the first image is shown; an empty list leaves the image view untouched, and the
        // list itself is assumed to be non-null.
        List<NativeAd.Image> imagelist = nativeAd.getImages();
        if (adView.getImageView() != null && imagelist.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(imagelist.get(0).getDrawable());
        }

        // An absent price or store is hidden with INVISIBLE; a present one is made VISIBLE and
        // then given its text.
        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (adView.getStarRatingView() != null) {
            // The rating arrives as a Double and is narrowed to float for the RatingBar, so 4.5
            // becomes 4.5f.
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // Tells the ads SDK that the view has been populated with this ad.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Fills a full-size content layout. Unlike the install variant, every text view is
     * null-checked, and the advertiser logo takes the place of the app icon.
     */
    private void populateContentAdView(NativeContentAd nativeAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setImageView(adView.findViewById(R.id.native_ad_media));

        // These null checks let a layout omit any of the text views without a crash.
        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (adView.getCallToActionView() != null) {
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The advertiser view is not registered in this method, so this runs only if it was
        // registered earlier.
        if (adView.getAdvertiserView() != null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }


        List<NativeAd.Image> imagelist = nativeAd.getImages();
        if (adView.getImageView() != null && imagelist.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(imagelist.get(0).getDrawable());
        }

        NativeAd.Image icon = nativeAd.getLogo();
        if (adView.getLogoView() != null) {
            // Unlike the icon handling in the install populators, a missing logo is set INVISIBLE
            // whatever its current visibility, so a GONE logo starts taking up space.
            if (icon == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(icon.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "content ad  :geticonview is null");
        }

        // Tells the ads SDK that the view has been populated with this ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Same steps as populateInstallAdView, but with the generic ids headline, call_to_action,
     * app_icon and image, which the unified populator also uses, so one compact layout can serve
     * several formats.
     */
    private void populateCompactInstallAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setIconView(adView.findViewById(R.id.app_icon));
        adView.setImageView(adView.findViewById(R.id.image));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (adView.getIconView() != null) {
            View icon = adView.getIconView();
            if (nativeAd.getIcon() == null) {
                if (icon.getVisibility() == View.VISIBLE)
                    icon.setVisibility(View.INVISIBLE);
            } else {
                try {
                    Drawable drawable = (nativeAd.getIcon()).getDrawable();
                    ((ImageView) icon).setImageDrawable(drawable);
                    icon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        } else {
            Log.d(TAG, "install ad  :geticonview is null");
        }

        List<NativeAd.Image> imagelist = nativeAd.getImages();
        // As in the full variant, only the first image is used, and an empty list leaves the image
        // view as it was.
        if (adView.getImageView() != null && imagelist.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(imagelist.get(0).getDrawable());
        }

        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Compact content variant. The app_icon id is registered as the logo view, so the advertiser
     * logo appears where install ads show the app icon.
     */
    private void populateCompactContentAd(NativeContentAd nativeAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setLogoView(adView.findViewById(R.id.app_icon));
        adView.setImageView(adView.findViewById(R.id.image));

        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (adView.getCallToActionView() != null) {
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (adView.getAdvertiserView() != null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        List<NativeAd.Image> imagelist = nativeAd.getImages();
        if (adView.getImageView() != null && imagelist.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(imagelist.get(0).getDrawable());
        }

        NativeAd.Image logo = nativeAd.getLogo();

        if (adView.getLogoView() != null) {
            if (logo == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "content ad  :geticonview is null");
        }

        // Tells the ads SDK that the view has been populated with this ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * The only populator that also registers body, price, store and star-rating views, so the
     * blocks below take effect whenever the layout has the matching ids. Headline and
     * call-to-action must still be TextViews.
     */
    private void populateUnifiedAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.headline));
        adView.setCallToActionView(adView.findViewById(R.id.call_to_action));
        adView.setIconView(adView.findViewById(R.id.app_icon));
        adView.setImageView(adView.findViewById(R.id.image));
        adView.setBodyView(adView.findViewById(R.id.body));
        adView.setPriceView(adView.findViewById(R.id.price));
        adView.setStoreView(adView.findViewById(R.id.store));
        adView.setStarRatingView(adView.findViewById(R.id.star_rating));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (adView.getIconView() != null) {
            View icon = adView.getIconView();
            if (nativeAd.getIcon() == null) {
                if (icon.getVisibility() == View.VISIBLE)
                    icon.setVisibility(View.INVISIBLE);
            } else {
                try {
                    Drawable drawable = (nativeAd.getIcon()).getDrawable();
                    ((ImageView) icon).setImageDrawable(drawable);
                    icon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        } else {
            Log.w(TAG, "populateUnifiedAd > missing icon view");
        }

        List<NativeAd.Image> imagelist = nativeAd.getImages();
        if (adView.getImageView() != null && imagelist.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(imagelist.get(0).getDrawable());
        }

        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        // A missing rating hides the bar; otherwise the rating is set first and the bar is then
        // made visible.
        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Inflates the given layout into an ad container and populates it with the ad.
     */
    public View createAdView(NativeAd ad_, int layoutId) {
        // type of ad
        LayoutInflater inflater = LayoutInflater.from(context);
        // Dispatches on the legacy format; the instanceof checks choose both the container layout
        // and the populator.
        if (ad_ instanceof NativeAppInstallAd) {
            NativeAppInstallAd installAd = (NativeAppInstallAd) ad_;
            Log.d(TAG, "setupAdView " + installAd);

            // The container is inflated without a parent, so the layout parameters of its root are
            // not applied.
            View v = inflater.inflate(R.layout.admob_native_container_appinstall, null);
            ViewGroup adParent = v.findViewById(R.id.admob_native_container);
            // With attachToRoot true, inflate returns the root it was given. adParent therefore
            // stays the admob_native_container view, now holding the caller's layout, and that
            // container must be a NativeAppInstallAdView for the cast below.
            adParent = (ViewGroup) inflater.inflate(layoutId, adParent, true);
            populateCompactInstallAd(installAd, (NativeAppInstallAdView) adParent);
            // The returned view is the container, which is still a child of the inflated outer
            // layout.
            return adParent;
        } else if (ad_ instanceof NativeContentAd) {
            NativeContentAd contentAd = (NativeContentAd) ad_;
            Log.d(TAG, "setupAdView " + contentAd);
            View v = inflater.inflate(R.layout.admob_native_container_content, null);
            ViewGroup adParent = v.findViewById(R.id.admob_native_container);
            adParent = (ViewGroup) inflater.inflate(layoutId, adParent, true);
            // Same pattern with the content container, whose admob_native_container must be a
            // NativeContentAdView.
            populateCompactContentAd(contentAd, (NativeContentAdView) adParent);
            return adParent;
        } else {
            Log.w(TAG, "setupAdView - Unknown ad type " + ad_);
            // Any other ad type gets a blank View, so callers always receive a non-null view.
            return new View(context);
        }
    }

    /**
     * Inflates the layout matching the ad type and populates it with the ad.
     */
    public View inflateAdView(NativeAd ad_, int contentLayoutId, int installLayoutId) {
        // type of ad
        LayoutInflater inflater = LayoutInflater.from(context);
        if (ad_ instanceof NativeAppInstallAd) {
            NativeAppInstallAd installAd = (NativeAppInstallAd) ad_;
            Log.d(TAG, "setupAdView " + installAd);

            // The root of the install layout must itself be a NativeAppInstallAdView; it is
            // inflated without a parent and returned unattached.
            View v = inflater.inflate(installLayoutId, null);
            populateInstallAdView(installAd, (NativeAppInstallAdView) v);
            return v;
        } else if (ad_ instanceof NativeContentAd) {
            NativeContentAd contentAd = (NativeContentAd) ad_;
            Log.d(TAG, "setupAdView " + contentAd);
            // Likewise, the root of the content layout must be a NativeContentAdView.
            View v = inflater.inflate(contentLayoutId, null);
            populateContentAdView(contentAd, (NativeContentAdView) v);
            return v;
        } else {
            // Unrecognized types are logged as a warning and get a blank View, as in createAdView.
            Log.w(TAG, "setupAdView - Unknown ad type " + ad_);
            return new View(context);
        }
    }


    public View createUnifiedAdView(UnifiedNativeAd unifiedNativeAd, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Same nesting as createAdView: admob_native_container inside the unified parent layout
        // must be a UnifiedNativeAdView, and that container, holding the caller's layout, is what
        // gets populated and returned.
        View v = inflater.inflate(R.layout.admob_native_unified_parent, null);
        ViewGroup adParent = v.findViewById(R.id.admob_native_container);
        adParent = (ViewGroup) inflater.inflate(layoutId, adParent, true);
        populateUnifiedAd(unifiedNativeAd, (UnifiedNativeAdView) adParent);
        return adParent;
    }

}
