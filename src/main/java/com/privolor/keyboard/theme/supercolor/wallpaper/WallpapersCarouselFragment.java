/*
 * Shows the wallpaper list as a horizontal video carousel, with a download/apply button and a
 * native ad. loadWallpapers fills the adapter, and the adapter reports each position's load result
 * through onResourceLoaded into resourceStates. Selection changes and load callbacks both read
 * resourceStates to set the scroll direction, the button's visibility and whether to fetch an ad.
 * refreshNativeAd pairs the next ad with a palette from the selected thumbnail; displayNativeAd
 * then inflates the ad, tints its call-to-action and starts a countdown that may consume it. Event
 * bus registration and the countdown follow resume and pause, and the ad subscription ends at
 * stop.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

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
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.data.ConfigWTheme;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.ads.RemoteAdConfig;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;
import com.privolor.keyboard.theme.supercolor.helper.PaletteLoader;
import com.privolor.keyboard.theme.supercolor.helper.PicassoSingle;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.videocarousel.CarouselItem;
import com.privolor.keyboard.theme.supercolor.videocarousel.CarouselViewModel;
import com.privolor.keyboard.theme.supercolor.videocarousel.VideoCarouselAdapter;
import com.privolor.keyboard.theme.utils.DensityUtils;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DSVScrollConfig;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import event.dispatch.annotation.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

public class WallpapersCarouselFragment extends Fragment implements VideoCarouselAdapter.OnResourceLoadedListener {

    private static final String TAG = "WallpapersCarousel";

    private DiscreteScrollView carousel;


    private VideoCarouselAdapter adapter;

    private ViewGroup nativeAdContainer;

    private androidx.palette.graphics.Palette palette;

    /**
     * The entry at selectedPosition in apps. It stays null until the carousel reports a selection
     * inside apps, and while it is null the click listener, updateApplyButton and onDownloadEvent
     * return early.
     */
    private AppAttrib selectedApp;
    private List<AppAttrib> apps = new ArrayList<>();
    private CarouselViewModel viewModel;
    private TextView downloadButton;
    /**
     * Starts at -1 so the first item-changed callback, even for position 0, is not taken as a
     * repeat. It is also the key for every resourceStates lookup.
     */
    private int selectedPosition = -1;

    /**
     * Set just before the apply event is posted and cleared in the next onResume, where the apply
     * click is recorded once.
     */
    private boolean applyPending;


    /**
     * There are three outcomes. If resources are on disk and the downloaded flag is set, the
     * wallpaper is applied directly. If resources are on disk but the flag is unset, the flag is
     * set and the dialog is shown with useFakeDownload true. If there are no resources, the dialog
     * is shown for a real download. The flag takes no package, so once it is set, every wallpaper
     * with resources on disk goes straight to apply.
     */
    private final View.OnClickListener downloadClickListener = v -> {
        if(selectedApp == null) {
            return;
        }

        final String shortname = selectedApp.shortname;
        final String packageName = "com.privolor.livewallpaper." + shortname;
        final Context context = getContext();

        if(AppDiskManager.appResourcesExist(context, packageName, shortname)) {

            Log.d(TAG, "onDownloadClick - appResourcesExist");
            final boolean userDownloadedLivewallpaper = ThemeSettings.isUserDownloadedLw(context);

            if (userDownloadedLivewallpaper) {

                Bundle event = new Bundle();
                event.putString("label", "apply_default_lw");
                this.analytics.logEvent("buttonClick", event);

                applyWallpaper(packageName);

            } else {

                // mark so we don't ask again when downloading this package
                ThemeSettings.setUserDownloadedLw(context, true);

                // now ask for download this package
                boolean useFakeDownload = true;
                DownloadThemeDialogWithAd.newInstance(packageName, useFakeDownload).show(getParentFragmentManager(), TAG);
            }

        } else {

            Log.d(TAG, "onDownloadClick - appResourcesExist false");

            Bundle event = new Bundle();
            event.putString("label", "download_gallery_lw");
            event.putString("App_Name", shortname);
            this.analytics.logEvent("buttonClick", event);

            boolean useFakeDownload = false;

            DownloadThemeDialogWithAd.newInstance(packageName, useFakeDownload).show(getParentFragmentManager(), TAG);
        }
    };

    private void applyWallpaper(String packageName) {

        Log.d(TAG, "applyWallpaper");
        applyPending = true;

        // On Android P and later the window may draw into display cutouts on the short edges.
        // setAttributes is called again because changing the returned LayoutParams object alone
        // does not update the window.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            getActivity().getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getActivity().getWindow().setAttributes(getActivity().getWindow().getAttributes());
        }

        // This only posts the request. The actual apply is done by whichever subscriber handles
        // OnApplyPackage, with the preview screen requested.
        EventBus.getDefault().post(OnApplyPackage.newBuilder()
                .packageName(packageName)
                .showPreviewScreen(true)
                .build());
    }

    private CountDownTimer adCountdownTimer;
    private Kohii kohii;
    private FirebaseAnalytics analytics;

    /**
     * Load result per adapter position, as the adapter reports it. A missing key means that
     * position has not reported yet; the scroll rule, the button and the ad logic all treat that
     * as not ready.
     */
    private HashMap<Integer, VideoCarouselAdapter.ResourceLoadedState> resourceStates = new HashMap<>();
    /**
     * Uses the first of the vibrant, dark vibrant and dominant swatches that exists. With no
     * palette, or none of the three, it falls back to the detail_native_cta colour. The colour
     * fills a shape with a 30dp corner radius inside a StateListDrawable with one empty state set,
     * so every state draws the same.
     */
    private void applyCtaBackground(final View ctaView) {

        if(ctaView == null) {
            return;
        }

        Context context = getContext();
        if(context == null) {
            return;
        }

        androidx.palette.graphics.Palette.Swatch swatch = null;

        if (this.palette != null) {
            swatch = this.palette.getVibrantSwatch();
            if(swatch == null) {
                swatch = this.palette.getDarkVibrantSwatch();
            }
            if(swatch == null) {
                swatch = this.palette.getDominantSwatch();
            }
        }

        int bgColor = swatch == null ? ContextCompat.getColor(context, R.color.detail_native_cta) : swatch.getRgb();

        StateListDrawable background = new StateListDrawable();
        PaintDrawable shape = new PaintDrawable(bgColor);
        shape.setCornerRadius(DensityUtils.dpToPx(30.f, context));
        background.addState(new int[]{}, shape);
        ctaView.setBackground(background);
    }

    /**
     * The current ad-and-palette subscription. Each refresh disposes the old one before starting a
     * new one, so a stale load cannot replace a newer ad.
     */
    Disposable disposable;

    private Flowable<UnifiedAdItem> createNativeAdObservable() {
        return viewModel.observeAdsNative(true);
    }

    /**
     * The selected position's state is checked again at display time, since the selection may
     * change while the ad and palette load. A position with no state or an error gets no ad. Only
     * unified ads are inflated; other kinds are dropped.
     */
    private void displayNativeAd(final AdItem adItem) {

        Log.d(TAG, "displayNative");
        if(adItem.isEmpty()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }

        VideoCarouselAdapter.ResourceLoadedState state = resourceStates.get(selectedPosition);

        if(state == null || state == VideoCarouselAdapter.ResourceLoadedState.Error) {
            return;
        }

        if(adItem.isUnifiedAd()) {
            UnifiedAdItem unifiedAdItem = (UnifiedAdItem)adItem;
            inflateNativeAd(unifiedAdItem.unifiedAd);
        }
    }

    /**
     * Replaces any earlier ad view in the container and makes it visible. nextSequence from the
     * shared native ad source becomes the countdown's screen-change count. The call-to-action is
     * tinted last, with the palette the zip in refreshNativeAd stored just before.
     */
    private void inflateNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedAd) {
        NativeAdPresenter presenter = new NativeAdPresenter(getContext());
        View adView = presenter.createUnifiedAdView(unifiedAd, R.layout.admob_native_carousel);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);

        final View ctaView = adView.findViewById(R.id.call_to_action);

        AdsManager adsManager = AdsManager.getInstance(getContext());
        startAdCountdown(adsManager.getNativeAd().nextSequence());

        applyCtaBackground(ctaView);
    }

    /**
     * Uses the selected wallpaper's thumbnail URL when it is non-empty, otherwise the bundled
     * wallpaper_thumb drawable. The image is loaded through Picasso on the main thread, and a
     * palette is derived from the bitmap with a fixed colour argument.
     */
    private Single<androidx.palette.graphics.Palette> loadPalette() {

        String url = null;

        if(getContext() != null && selectedApp != null) {
            url = CarouselItem.fromApp(getContext(), selectedApp).getThumbnailUrl();
        }

        final Picasso picasso = Picasso.get();
        PicassoSingle.Builder builder = PicassoSingle.builder();
        builder.setPicasso(picasso);
        if(StringUtils.isNotEmpty(url)) {
            builder.setUrl(url);
        } else {
            builder.setResourceId(R.drawable.wallpaper_thumb);
        }
        return Single.create(builder.build())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(bitmap -> PaletteLoader.createPalette(bitmap, Color.parseColor("#42a847")));
    }

    /**
     * The result is stored first, so the ad refresh and the scroll rule below both see it. At
     * position 0 scrolling is fully enabled. Elsewhere, when neither this position nor the next
     * has a state (for example keys 2 and 3 at position 2), only backward scrolling is allowed.
     */
    @Override
    public void onResourceLoaded(int position, VideoCarouselAdapter.ResourceLoadedState state) {
        resourceStates.put(position, state);
        if(selectedPosition == position) {
            refreshNativeAd();
        }

        if (position == 0) {
            carousel.setScrollConfig(DSVScrollConfig.ENABLED);

        } else {
            VideoCarouselAdapter.ResourceLoadedState initial_video_state = resourceStates.get(position);
            VideoCarouselAdapter.ResourceLoadedState intro_video_state = resourceStates.get(position + 1);

            if (initial_video_state == null && intro_video_state == null) { //both at the beginning are null
                carousel.setScrollConfig(DSVScrollConfig.BACKWARD_ONLY);
            } else {
                carousel.setScrollConfig(DSVScrollConfig.ENABLED);
            }
        }
    }

    /**
     * When the selected app has no thumbnail, this returns the resource name of wallpaper_thumb, a
     * package:type/entry string rather than a URL.
     */
    private String getThumbnailUrl() {

        String thumbnailUrl = null;
        if(selectedApp != null) {
            thumbnailUrl = CarouselItem.fromApp(getContext(), selectedApp).getThumbnailUrl();
        }

        if(StringUtils.isNotEmpty(thumbnailUrl)) {
            return thumbnailUrl;
        }

        return getResources().getResourceName(R.drawable.wallpaper_thumb);
    }
    /**
     * The order matters. The ad limit is checked first, so no request is made once it is reached.
     * The container is then hidden while the selected item has no state or an error. Only after
     * that is the previous subscription disposed and a new one started. zip pairs items one to one
     * and the palette Flowable emits once, so at most one ad is shown per refresh. The
     * subscription is disposed automatically at ON_STOP.
     */
    private void refreshNativeAd() {

        if(hideAdIfLimitReached()) {
            return;
        }

        VideoCarouselAdapter.ResourceLoadedState state = resourceStates.get(selectedPosition);

        if(state == null) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        if(state == VideoCarouselAdapter.ResourceLoadedState.Error) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = Flowable.zip(createNativeAdObservable(), loadPalette().toFlowable(), (adItem, palette) -> {
            this.palette = palette;
            return adItem;
        })
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP)))
                .subscribe(this::displayNativeAd, th -> Log.e(TAG, "loadAndDisplayAd", th));
    }

    /**
     * The shared list is copied, so inserting the paired wallpaper leaves WaveApp.wallpapers
     * unchanged. The pair goes to position 0 only when both its preview image and video are set.
     * For example, 5 shared wallpapers plus a valid pair give 6 entries, with the pair at index 0.
     * With no context or a null shared list, nothing changes.
     */
    private void loadWallpapers() {

        if(getContext() == null) {
            return;
        }

        if(WaveApp.wallpapers == null) {
            return;
        }


        apps = new ArrayList<>(WaveApp.wallpapers);
        ConfigWTheme configWTheme = ConfigWTheme.read(getContext());
        AppAttrib wallpaper = configWTheme.getPairedLW();
        if(wallpaper != null && !StringUtils.isEmpty(wallpaper.preview_img) && !StringUtils.isEmpty(wallpaper.preview_video)) {
            apps.add(0, wallpaper);
        }
        setCarouselItems(apps);

    }


    /**
     * The view model is scoped to the activity, so other fragments of that activity share it.
     * kohii and analytics are created here because onViewCreated uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(CarouselViewModel.class);
        kohii = Kohii.get(this);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }


    /**
     * Position 0 always shows the button. Any other position hides it until its item has loaded
     * without error. The label is Apply only when the package resources exist and the global
     * downloaded flag is set, otherwise Unlock. For example, resources present but the flag unset
     * gives Unlock, which matches the click listener's dialog path.
     */
    private void updateApplyButton() {

        if(selectedApp == null) {
            return;
        }

        final Context context = getContext();
        if(context == null) {
            return;
        }

        VideoCarouselAdapter.ResourceLoadedState state = resourceStates.get(selectedPosition);
        if(selectedPosition != 0 && (state == null ||  state == VideoCarouselAdapter.ResourceLoadedState.Error)) {
            downloadButton.setVisibility(View.GONE);

        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }

        final String shortname = selectedApp.shortname;
        final String packageName = "com.privolor.livewallpaper." + shortname;
        boolean hasBundleResources = AppDiskManager.appResourcesExist(context, packageName, shortname);
        boolean isUserDownloadedLw = ThemeSettings.isUserDownloadedLw(context);
        boolean needApply = hasBundleResources && isUserDownloadedLw;

        downloadButton.setText(needApply ? R.string.apply : R.string.unlock);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videocarousel_themes, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Any dismissed-dialog event with a package name sets the global flag while an item is
     * selected. The button is refreshed only when the event's short name matches the selected
     * wallpaper.
     */
    @Subscribe
    public void onDownloadEvent(DialogDissmisedEvent event) {

        if(event == null || StringUtils.isEmpty(event.packageName) || selectedApp == null) {
            return;
        }

        // mark user downloaded Livewallpaper, so we don't have to show him a dialog next time
        ThemeSettings.setUserDownloadedLw(getContext(), true);

        if(PackageNameUtils.getShortnameFromFullPackageName(event.packageName).equals(selectedApp.shortname)) {
            updateApplyButton();
        }
    }

    /**
     * Leaving the event bus and cancelling the countdown here means a pending countdown cannot
     * consume an ad while the screen is paused. clear() disposes the held subscriptions but leaves
     * the container usable for later additions.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
        if(adCountdownTimer != null) {
            adCountdownTimer.cancel();
        }
        if(disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Registers for events again and refreshes the button label and ad visibility, since the flag,
     * the disk resources or the ad limit may have changed while paused. A pending apply is
     * recorded once and then cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        EventBus.register(this);
        updateApplyButton();
        hideAdIfLimitReached();
        if(applyPending) {
            applyPending = false;
            // mark apply was clicked.
            ThemeSettings.markClickApplyWallpaper(getContext());
        }
    }


    /**
     * Configures the carousel before any items arrive: this fragment is the adapter's load
     * listener, two items are kept offscreen, and items scale from 0.8 at the sides to 1.0 at the
     * centre around their middle.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        carousel = view.findViewById(R.id.carousel);
        adapter = new VideoCarouselAdapter(getContext(), R.layout.item_videocarousel_theme, kohii,false, this);
        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        carousel.setOffscreenItems(2);
        carousel.setOverScrollEnabled(true); // Enable over scroll

        carousel.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        carousel.setAdapter(adapter);

        // Repeats of the current position are ignored. A position past the end of apps updates
        // selectedPosition but leaves selectedApp, the button, the ad and analytics unchanged.
        carousel.addOnItemChangedListener((viewHolder, adapterPosition) -> {

            if(selectedPosition == adapterPosition) {
                return;
            }

            selectedPosition = adapterPosition;

            if(apps.size() > adapterPosition) {
                selectedApp = apps.get(adapterPosition);

                // This is the same scroll rule as in onResourceLoaded, applied here because the
                // selection changed without a new load result.
                if (adapterPosition == 0) {
                    carousel.setScrollConfig(DSVScrollConfig.ENABLED);

                } else {
                    VideoCarouselAdapter.ResourceLoadedState initial_video_state = resourceStates.get(adapterPosition);
                    VideoCarouselAdapter.ResourceLoadedState intro_video_state = resourceStates.get(adapterPosition + 1);

                    if (initial_video_state == null && intro_video_state == null) { //both at the beginning are null
                        carousel.setScrollConfig(DSVScrollConfig.BACKWARD_ONLY);
                    } else {
                        carousel.setScrollConfig(DSVScrollConfig.ENABLED);
                    }
                }


                updateApplyButton();

                // Runs after updateApplyButton. Both read resourceStates for the new
                // selectedPosition.
                refreshNativeAd();

                Bundle event = new Bundle();
                event.putString("lw", selectedApp.shortname);
                analytics.logEvent("Carousel_Item_Selected", event);
            }
        });

        // The container and button are assigned before loadWallpapers gives the adapter its items;
        // the item-changed handler and updateApplyButton both use them.
        nativeAdContainer = view.findViewById(R.id.wallpaper_native_ad_container);
        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(downloadClickListener);
        loadWallpapers();

        kohii.register(this).addBucket(carousel);

        Bundle event = new Bundle();
        event.putString("Screen", "set_wallpaper_carousel");
        analytics.logEvent("Show_Screen", event);

    }

    /**
     * A null or empty list leaves the adapter's current items in place. Entries are converted in
     * order, so adapter positions match indices in apps, which the item-changed handler relies on.
     */
    private void setCarouselItems(final List<AppAttrib> apps) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        List<CarouselItem> items = new ArrayList<>(apps.size());
        for (AppAttrib app : apps) {
            items.add(CarouselItem.fromApp(getContext(), app));
        }
        adapter.setItems(items);
    }


    /**
     * Only one countdown runs, because the previous one is cancelled first. onTick does nothing;
     * only onFinish acts. When the impression time has elapsed, the first native ad is consumed
     * only if screenChanges reaches the configured minimum. For example, with a minimum of 3, a
     * sequence of 2 keeps the ad and 3 consumes it.
     */
    private void startAdCountdown(int screenChanges) {

        final long timeMillis = RemoteAdConfig.getImpressionTimeMillis();
        if(adCountdownTimer != null) {
            adCountdownTimer.cancel();
        }

        adCountdownTimer = new CountDownTimer(timeMillis, 100) { // check every 100millis
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                if(screenChanges >= RemoteAdConfig.getMinScreenChanges()) {
                    final AdsManager adsManager = AdsManager.getInstance(getContext());
                    adsManager.getNativeAd().consumeFirst();
                }
            }
        }.start();
    }

    /**
     * A failure while reading the limit counts as not reached, so ads keep showing. When the limit
     * is reached, the container is emptied and made INVISIBLE, which keeps its space. The true
     * result makes refreshNativeAd return before requesting anything.
     */
    private boolean hideAdIfLimitReached() {

        boolean adsLimitReached;
        try {
            adsLimitReached = ThemeSettings.isAdsLimitReached(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            adsLimitReached = false;
        }

        if(adsLimitReached && nativeAdContainer != null) {

            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.INVISIBLE);
        }

        return adsLimitReached;
    }
}
