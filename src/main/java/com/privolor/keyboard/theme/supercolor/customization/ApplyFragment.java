/*
 * A fragment shown before a keyboard theme is applied. It plays a preview video in a child
 * ExoPlayerFragment, and its download button logs a click and calls Main.applyKeyboard. Unless the
 * user is ad-free, each resume zips three sources: the first non-empty ad from the shared view
 * model, a video state showing that a frame or preview image is visible, and a palette built from
 * a drawable. Once all three have emitted, the palette is stored and the ad is rendered with a
 * matching call-to-action color. The subscription ends on pause, and no new load starts once the
 * container already holds an ad.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.helper.ThemeHelper;
import com.privolor.keyboard.theme.supercolor.helper.PaletteLoader;
import com.privolor.keyboard.theme.supercolor.helper.PicassoSingle;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.utils.DensityUtils;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

import androidx.palette.graphics.Palette;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Flowable;

public class ApplyFragment extends Fragment {

    private ViewGroup nativeAdContainer;
    private Palette ctaPalette;
    /**
     * Scoped to the activity, so other fragments of that activity share the same ad stream and
     * LiveData.
     */
    private CustomizationViewModel viewModel;
    private FirebaseAnalytics analytics;
    private CompositeDisposable disposable;
    /**
     * Taken from the video fragment in onViewCreated; loadAdAfterFirstFrame needs it set, which
     * holds because onResume runs after onViewCreated.
     */
    private Flowable<ExoPlayerFragment.State> videoStateObservable;
    private TextView downloadButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.set_keyboard));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        viewModel = ViewModelProviders.of(getActivity()).get(CustomizationViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nativeAdContainer = view.findViewById(R.id.fragment_apply_native_small);
        // Hidden until displayNative inserts an ad view.
        nativeAdContainer.setVisibility(View.GONE);

        downloadButton = view.findViewById(R.id.fragment_apply_download);
        downloadButton.setOnClickListener(downloadClickListener);
        ExoPlayerFragment videoFragment = ExoPlayerFragment.newInstance(getVideoUrl(), getPreviewImageType());
        videoStateObservable = videoFragment.getStateStream();
        FragmentTransaction ftx = getChildFragmentManager().beginTransaction();
        ftx.replace(R.id.fragment_apply_video, videoFragment, "ExoPlayerFragment");
        ftx.commit();

        // The observer only unregisters itself on its first update.
        viewModel.getNativeAd().observe(this, adObserver);
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", bundle);
    }

    private String getVideoUrl() {
        String themeName = ThemeHelper.getThemeName();
        return PackageNameUtils.getPreviewVideoUrl(getContext(), themeName);
    }

    private String getPreviewImageType() {
        return "preview_img";
    }

    // Only detaches itself on the first update; ads are loaded through the stream instead.
    private final Observer<AdItem> adObserver = adItem -> viewModel.getNativeAd().removeObserver(this.adObserver);
    
    private void applyCtaStyle(View root) {
        if (root == null) {
            return;
        }

        final Context context = getContext();

        if (context == null) {
            return;
        }

        // Swatch preference is vibrant, then dark vibrant, then dominant; with no palette or no
        // swatch, the detail_native_cta color is used.
        Palette.Swatch swatch = null;

        if (ctaPalette != null) {
            swatch = ctaPalette.getVibrantSwatch();

            if (swatch == null) {
                swatch = ctaPalette.getDarkVibrantSwatch();
            }

            if (swatch == null) {
                swatch = ctaPalette.getDominantSwatch();
            }

        }

        final int color = swatch == null ? ContextCompat.getColor(context, R.color.detail_native_cta) : swatch.getRgb();
        final StateListDrawable drawable = new StateListDrawable();
        final PaintDrawable colorDrawable = new PaintDrawable(color);
        // Rounds the corners by 30dp converted to pixels for the current density.
        colorDrawable.setCornerRadius(DensityUtils.dpToPx(30, context));
        // An empty state set matches every state, so the button keeps this one drawable whether
        // pressed or not.
        drawable.addState(new int[] {}, colorDrawable);
        root.setBackground(drawable);

    }

    private void displayNative(AdItem adItem) {
        Log.d("ApplyFragment", "displayNative");
        // Empty items are skipped, leaving the container hidden.
        if (adItem.isEmpty()) {
            Log.d("ApplyFragment", "displayNative - error. Skipping.");
            return;
        }

        // Only native and unified ads are drawn; any other kind falls through without a view.
        if (adItem.isNativeAd()) {
            NativeAdItem nativeAdItem = (NativeAdItem) adItem;
            displayContentAd(nativeAdItem.nativeAd);
        } else if (adItem.isUnifiedAd()) {
            UnifiedAdItem unifiedAdItem = (UnifiedAdItem) adItem;
            displayUnifiedAd(unifiedAdItem.unifiedAd);
        }

    }

    private void displayContentAd(NativeAd nativeAd) {
        final View adView = new NativeAdPresenter(getContext()).createAdView(nativeAd, R.layout.admob_native_packed);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        applyCtaStyle(adView.findViewById(R.id.call_to_action));
    }

    private void displayUnifiedAd(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedAd) {
        View adLayout = new NativeAdPresenter(getContext()).createUnifiedAdView(unifiedAd, R.layout.admob_native_packed);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adLayout);
        nativeAdContainer.setVisibility(View.VISIBLE);
        applyCtaStyle(adLayout.findViewById(R.id.call_to_action));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad-free users get the container emptied and set INVISIBLE, which keeps its layout space.
        if (ThemeSettings.isAdFree(getContext())) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            loadAdAfterFirstFrame();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void loadAdAfterFirstFrame() {
        // A container that already has children means an ad was drawn earlier, so later resumes
        // reuse it instead of loading again.
        if (hasNativeAdShown()) {
            return;
        }
        // zip pairs the first emission of each source; the ad stream yields at most one item, so
        // at most one ad is shown per subscription. The palette is stored in the combiner before
        // displayNative reads it through applyCtaStyle.
        Flowable.zip(buildAdStream(), videoReadyStates(), loadCtaPalette().toFlowable(),
                (adItem, videoState, palette) -> {
                    this.ctaPalette = palette;
                    return adItem;
                }).as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)))
                .subscribe(this::displayNative, e -> Log.e("ApplyFragment", "displayAdAfterFirstVideoFrame", e));
    }
    
    private boolean hasNativeAdShown() {
        return this.nativeAdContainer != null && this.nativeAdContainer.getChildCount() > 0;
    }

    private Flowable<AdItem> buildAdStream() {
        // Skips empty items and completes after the first real ad.
        return viewModel.getAdStream()
                .filter(adItem -> !adItem.isEmpty())
                .firstElement()
                .toFlowable();
    }

    private io.reactivex.Single<Palette> loadCtaPalette() {
        final Picasso picasso = Picasso.get();
        // Fallback color passed to PaletteLoader for building the palette.
        final int defaultColor = Color.parseColor("#42a847");
        final PicassoSingle.Builder builder = PicassoSingle.builder();
        builder.setPicasso(picasso);
        builder.setResourceId(R.drawable.bg_bubble);
        // The bitmap is loaded by subscribing on the main thread, and the palette is then built
        // from it.
        return io.reactivex.Single.create(builder.build())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(bitmap -> PaletteLoader.createPalette(bitmap, defaultColor));
    }

    private Flowable<ExoPlayerFragment.State> videoReadyStates() {
        // Only these two states pass, so the ad waits until the first video frame renders or the
        // preview image is shown.
        return videoStateObservable
                .filter(videoState -> ExoPlayerFragment.State.RENDERED_FIRST_FRAME.equals(videoState) || ExoPlayerFragment.State.PREVIEW_IMAGE.equals(videoState));
    }

    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs the click, then hands the activity to Main.applyKeyboard to apply the keyboard.
            Bundle bundle = new Bundle();
            bundle.putString("label", "apply_kb");
            analytics.logEvent("buttonClick", bundle);
            Main.applyKeyboard(getActivity());

        }
    };
}
