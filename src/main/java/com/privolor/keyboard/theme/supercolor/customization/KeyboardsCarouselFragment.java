/*
 * Shows a horizontal carousel of keyboard themes, with an apply or download button and a native ad
 * below it. The paired keyboard is first, followed by the carousel entries from the loaded config.
 * The adapter reports each page's load result through onResourceLoaded into resourceStates.
 * Selection changes and those reports both read that map to decide whether the ad shows, whether
 * the button is visible and whether forward scrolling is allowed. An ad is displayed only once
 * both the ad stream and a palette from the selected theme's preview have emitted, and the palette
 * colours the ad's call-to-action button.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;
import com.privolor.keyboard.theme.supercolor.ads.RemoteAdConfig;
import com.privolor.keyboard.theme.supercolor.ScreenTracker;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.helper.PaletteLoader;
import com.privolor.keyboard.theme.supercolor.helper.PicassoSingle;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.videocarousel.CarouselItem;
import com.privolor.keyboard.theme.supercolor.videocarousel.VideoCarouselAdapter;
import com.privolor.keyboard.theme.supercolor.videocarousel.VideoCarouselAdapter.ResourceLoadedState;
import com.privolor.keyboard.theme.supercolor.videocarousel.CarouselViewModel;
import com.privolor.keyboard.theme.utils.DensityUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DSVScrollConfig;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

public class KeyboardsCarouselFragment extends Fragment implements VideoCarouselAdapter.OnResourceLoadedListener {

    /**
     * Current ad-plus-palette subscription; refreshAd disposes it before replacing it, so a result
     * requested for an earlier page cannot be displayed later.
     */
    Disposable loadSubscription;
    private FirebaseAnalytics analytics;
    private DiscreteScrollView carousel;
    private TextView adLabel;
    private TextView downloadButton;

    /**
     * Set by the zip combiner in refreshAd and read by applyButtonBackground; stays null until the
     * first palette arrives.
     */
    @Nullable
    private androidx.palette.graphics.Palette palette;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Indices match adapter positions, because setCarouselItems builds one item per entry in the
     * same order; index 0 is the paired keyboard.
     */
    private List<ThemeAttrib> themeAttribs = new ArrayList<>();
    private ThemeAttrib selectedAttrib;
    private ViewGroup nativeAdContainer;
    private CountDownTimer adTimer;
    /**
     * Starts at -1 so the first item-changed event, usually position 0, is not dropped by the
     * same-position check in the listener.
     */
    private int selectedIndex = -1;
    /**
     * Track the load state of every page.
     */
    private HashMap<Integer, ResourceLoadedState> resourceStates = new HashMap<>();
    private Kohii kohii;
    private VideoCarouselAdapter adapter;
    private CarouselViewModel viewModel;

    /**
     * Picks the vibrant swatch, falling back to dark vibrant and then dominant. It keeps the
     * resource colour when there is no palette or no swatch. The result is a pill with 30dp
     * corners.
     */
    private void applyButtonBackground(View button) {

        if(button == null){
            return;
        }

        Context context = getContext();
        if(context == null){
            return;
        }

        int color = ContextCompat.getColor(context, R.color.detail_native_cta);
        androidx.palette.graphics.Palette.Swatch swatch = null;

        if(palette != null) {
            swatch = palette.getVibrantSwatch();
            if (swatch == null) {
                swatch = palette.getDarkVibrantSwatch();
            }
            if (swatch == null){
                swatch = palette.getDominantSwatch();
            }
        }

        if(swatch != null){
            color = swatch.getRgb();
        }

        StateListDrawable background = new StateListDrawable();
        PaintDrawable shapeDrawable  = new PaintDrawable(color);
        shapeDrawable.setCornerRadius(DensityUtils.dpToPx(30f, context));
        // An empty state set matches every state, so pressed and normal look the same.
        background.addState(new int[]{}, shapeDrawable);
        button.setBackground(background);
    }

    private Flowable<UnifiedAdItem> loadNativeAd() {
        return viewModel.observeAdsInfo(true);
    }

    /**
     * The selected page's state is read when the ad arrives. An ad is therefore skipped if that
     * page has not reported yet or failed. Items that are not unified ads are ignored.
     */
    private void displayNativeAd(AdItem item) {

        Log.d("KeyboardCarousel", "displayNative");

        if (item.isEmpty()) {
            Log.d("KeyboardCarousel", "displayNative - error. Skipping.");
            return;
        }

        ResourceLoadedState state = resourceStates.get(selectedIndex);

        if(state == null || state == ResourceLoadedState.Error){
            return;
        }

        if(item.isUnifiedAd()) {
            showNativeAdView(((UnifiedAdItem) item).unifiedAd);
        }

    }

    /**
     * Replaces any previous ad view, then starts the impression timer. The value from
     * nextSequence() is passed as the screen-change count that onFinish compares with the remote
     * minimum.
     */
    private void showNativeAdView(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {

        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());

        View adView = adPresenter.createUnifiedAdView(unifiedNativeAd, R.layout.admob_native_carousel);

        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);

        View cta = adView.findViewById(R.id.call_to_action);
        startAdTimer(AdsManager.getInstance(this.getContext()).getNativeAd().nextSequence());
        applyButtonBackground(cta);
    }

    /**
     * Loads the preview, or the placeholder drawable, through Picasso on the main thread, then
     * derives a palette using the fixed fallback colour.
     */
    private io.reactivex.Single<androidx.palette.graphics.Palette> loadPreviewPalette() {
        Picasso picasso = Picasso.get();
        PicassoSingle.Builder builder = PicassoSingle.builder();
        builder.setPicasso(picasso);
        builder.setUrl(getPreviewUrl());
        builder.setResourceId(R.drawable.wallpaper_thumb);
        return io.reactivex.Single.create(builder.build())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(bitmap -> PaletteLoader.createPalette(bitmap, Color.parseColor("#42a847")));
    }

    /**
     * Returns null when nothing is selected, there is no context or the preview is empty.
     * Otherwise the name goes under "images/", e.g. preview "a.jpg" gives baseUrl +
     * "images/a.jpg".
     */
    private String getPreviewUrl() {
        String url = null;

        if (selectedAttrib != null) {
            url = selectedAttrib.preview;
        }

        Context context = getContext();
        if (context != null && StringUtils.isNotEmpty(url)) {
            String baseUrl = CdnUrls.getBaseUrl(context);
            url = baseUrl + "images/" + url;
        }
        else {
            url = null;
        }

        return url;
    }

    /**
     * The limit check comes first so a reached limit hides the ad even before the page has loaded.
     * A missing or Error state hides the container without requesting an ad.
     */
    private void refreshAd() {

        if (hideAdsIfLimitReached()) {
            return;
        }

        ResourceLoadedState state = resourceStates.get(selectedIndex);

        if (state == null) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        if (state == ResourceLoadedState.Error) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        // zip pairs the nth ad with the nth palette, and the palette source emits once and
        // completes, so each refresh displays at most one ad. AutoDispose ends the stream at
        // ON_STOP.
        loadSubscription = Flowable.zip(
                loadNativeAd(),
                loadPreviewPalette().toFlowable(),
                (adItem, palette) -> {
                    this.palette = palette;
                    return adItem;
                })
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP)))
                .subscribe(this::displayNativeAd,
                        e -> Log.e("KeyboardCarousel", "loadAndDisplayAd", e));

    }

    /**
     * The list is reset before loading, so an empty config leaves it empty and the adapter
     * untouched. The paired entry's preview falls back to the config icon when preview is null or
     * empty.
     */
    private void loadThemes() {

        themeAttribs = new ArrayList<>();
        ConfigResponse res = ConfigResponse.load(getContext());
        if (res.isEmpty()) {
            return;
        }

        ThemeAttrib mainKb = new ThemeAttrib();
        mainKb.shortname = ThemeUtils.getEncodedPackageName();
        mainKb.preview = (res.preview != null && !res.preview.isEmpty()) ? res.preview : res.icon;
        mainKb.isPaired = true;
        themeAttribs.add(mainKb); // first entry is the paired keyboard

        List<ThemeAttrib> kbCarousel = res.kb_carousel;
        if (kbCarousel != null && !kbCarousel.isEmpty()) {
            themeAttribs.addAll(res.kb_carousel);
        }

        setCarouselItems(themeAttribs);
    }

    /**
     * Assumes selectedAttrib is set; it is only called from the item-changed listener after
     * assignment. The button always shows on index 0, and elsewhere only once that page has loaded
     * without error.
     */
    private void updateApplyButton() {
        if (selectedAttrib.isPaired) {
            downloadButton.setText(R.string.apply);
            if (adLabel != null) {
                adLabel.setVisibility(View.GONE);
            }
        }
        else {
            downloadButton.setText(R.string.download_theme);
            if (adLabel != null) {
                adLabel.setVisibility(View.VISIBLE);
            }
        }

        ResourceLoadedState state = resourceStates.get(selectedIndex);

        if (selectedIndex == 0
                || (state != null && state != ResourceLoadedState.Error)) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }

    }

    /**
     * Null or empty input leaves the adapter's current items in place.
     */
    private void setCarouselItems(List<ThemeAttrib> items) {

        if (items == null || items.isEmpty()) {
            return;
        }

        List<CarouselItem> contents = new ArrayList<>(items.size());

        for (ThemeAttrib t : items) {
            contents.add(CarouselItem.fromTheme(getContext(), t));
        }

        adapter.setItems(contents);
    }

    /**
     * Cancels any running timer so only one countdown exists at a time. The 100 ms ticks do
     * nothing. On finish the first native ad is consumed only if the count reaches the minimum,
     * e.g. with a minimum of 3, a count of 2 keeps it.
     */
    private void startAdTimer(int screenChanges) {

        long millis = RemoteAdConfig.getImpressionTimeMillis();

        if (adTimer != null) {
            adTimer.cancel();
        }

        adTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // Not used
            }

            public void onFinish() {
                if (screenChanges >= RemoteAdConfig.getMinScreenChanges()) {
                    AdsManager.getInstance(getContext()).getNativeAd().consumeFirst();
                }
            }

        }.start();
    }

    /**
     * The state is stored before the context check, so reports that arrive while detached are
     * still remembered. A report for the selected page triggers an ad refresh. For pages other
     * than 0, forward scrolling is blocked while neither neighbour has reported: if page 2 reports
     * while 1 and 3 are unknown, only backward scrolling is allowed.
     */
    @Override
    public void onResourceLoaded(int index, ResourceLoadedState state) {

        resourceStates.put(index, state);

        if(getContext() == null){
            return;
        }

        if (selectedIndex == index) {
            refreshAd();
        }

        if (index == 0) {
            carousel.setScrollConfig(DSVScrollConfig.ENABLED);
        }
        else {
            ResourceLoadedState nextState = resourceStates.get(index + 1);
            ResourceLoadedState previousState = resourceStates.get(index - 1);
            if (nextState == null && previousState == null) {
                carousel.setScrollConfig(DSVScrollConfig.BACKWARD_ONLY);
            }
            else {
                carousel.setScrollConfig(DSVScrollConfig.ENABLED);
            }
        }

    }

    /**
     * Any exception from the settings check counts as not reached. The container is cleared and
     * hidden only when the limit is reached.
     */
    private boolean hideAdsIfLimitReached() {

        boolean limitReached = false;
        try {
            Context context = getContext();
            limitReached = ThemeSettings.isAdsLimitReached(context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (limitReached && nativeAdContainer != null) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.INVISIBLE);
        }

        return limitReached;
    }

    /**
     * The view model is scoped to the hosting activity, so other fragments of that activity get
     * the same instance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(CarouselViewModel.class);
        kohii = Kohii.get(this);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videocarousel_keyboards, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Cancelling the timer here stops a paused screen from consuming the native ad.
     */
    @Override
    public void onPause() {
        super.onPause();

        EventBus.unregister(this);

        if (adTimer != null) {
            adTimer.cancel();
        }

        if (disposables != null) {
            disposables.clear();
        }

    }

    /**
     * Re-checks the limit so an ad is hidden if the limit was reached while away.
     */
    @Override
    public void onResume() {
        super.onResume();

        EventBus.register(this);
        hideAdsIfLimitReached();
        ScreenTracker.getInstance().trackScreen("Keyboard Carousel");
    }


    /**
     * The adapter is built before setAdapter, with this fragment as its load listener. The
     * container and button are looked up before loadThemes, because callbacks caused by the new
     * items use both.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        adLabel = view.findViewById(R.id.ad_label);
        carousel = view.findViewById(R.id.carousel);
        adapter = new VideoCarouselAdapter(getContext(), R.layout.item_videocarousel_keyboard, kohii, true, KeyboardsCarouselFragment.this);


        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        carousel.setOffscreenItems(2);
        carousel.setOverScrollEnabled(true);
        // Pages away from the centre shrink to 90% around their centre.
        carousel.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMaxScale(1f)
                        .setMinScale(0.90f)
                        .setPivotX(Pivot.X.CENTER)
                        .setPivotY(Pivot.Y.CENTER)
                        .build());
        carousel.setAdapter(adapter);
        carousel.addOnItemChangedListener((itemView, position) -> {

            // Repeated reports for the same position are ignored so the ad and analytics are not
            // redone.
            if (selectedIndex == position) {
                return;
            }

            selectedIndex = position;

            // Positions beyond themeAttribs are ignored.
            if (position < themeAttribs.size()) {
                selectedAttrib = themeAttribs.get(position);

                if (position == 0) {
                    carousel.setScrollConfig(DSVScrollConfig.ENABLED);
                }
                else {
                    // Here the selected page and the next one decide: forward scrolling is blocked
                    // while neither has reported.
                    ResourceLoadedState state = resourceStates.get(position);
                    ResourceLoadedState nextState = resourceStates.get(position + 1);
                    if (state == null && nextState == null) {
                        carousel.setScrollConfig(DSVScrollConfig.BACKWARD_ONLY);
                    }
                    else {
                        carousel.setScrollConfig(DSVScrollConfig.ENABLED);
                    }
                }

                updateApplyButton();
                refreshAd();

                Bundle bundle = new Bundle();
                bundle.putString("kb", selectedAttrib.shortname);
                analytics.logEvent("Carousel_Item_Selected", bundle);
            }

        });

        nativeAdContainer = view.findViewById(R.id.wallpaper_native_ad_container);

        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(downloadClickListener);

        loadThemes();

        // Registers the fragment with Kohii and adds the carousel as a bucket for playback.
        kohii.register(this).addBucket(carousel);

        // analytics
        Bundle screenBundle = new Bundle();
        screenBundle.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", screenBundle);

    }

    /**
     * The click is logged even when nothing is selected. The paired keyboard is applied directly,
     * and any other theme opens its download.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // analytics
            Bundle bundle = new Bundle();
            bundle.putString("label", "apply_kb");
            analytics.logEvent("buttonClick", bundle);

            if (selectedAttrib == null) {
                return;
            }

            if (selectedAttrib.isPaired) {
                Main.applyKeyboard(getActivity(), selectedAttrib.shortname);
            }
            else {
                Main.openThemeDownload(getContext(), selectedAttrib.shortname);
            }

        }
    };

}
