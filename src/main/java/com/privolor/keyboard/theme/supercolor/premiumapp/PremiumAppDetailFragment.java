/*
 * Shows a screen that plays a premium app's promo video in a nested player fragment, offers a
 * button that opens the premium app, and puts a native ad under the video. The video file name
 * comes from stored theme settings and must be resolved before the player is built. The player's
 * state stream is kept so that the ad logic in onResume can wait on it. On each resume, the first
 * non-empty ad from the shared view model is zipped with the first frame-rendered or preview-image
 * state, so the ad appears only once the video shows something. That subscription is dropped in
 * onPause and rebuilt on the next resume.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;
import com.privolor.keyboard.theme.supercolor.ads.ViewBouncer;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.keyboard.theme.utils.StringUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PremiumAppDetailFragment extends DialogFragment  {

    private static final String TAG = "WallpaperDetailFragV2";
    /**
     * Obtained from the activity scope in onCreate, so this is the same instance any other
     * fragment of this activity gets, along with its ad data and stream.
     */
    private PremiumAppViewModel viewModel;
    private FirebaseAnalytics analytics;
    private ViewGroup adContainer;
    private TextView downloadButton;
    /**
     * Created lazily by getDisposables and disposed in onPause; a disposed instance is replaced,
     * not reused.
     */
    private CompositeDisposable disposables;
    private String videoFileName;
    private String videoBaseName;
    /**
     * State stream of the nested player, captured in onViewCreated; scheduleAdAfterVideoFrame
     * needs it set, which holds because onViewCreated runs before onResume.
     */
    private Flowable<ExoPlayerFragment.State> playerState;

    // stops observing once the first ad item arrives
    private final Observer<AdItem> adObserver = adItem -> {
        viewModel.getAdLiveData().removeObserver(this.adObserver);
    };

    private final View.OnClickListener downloadClickListener = (view) -> Main.openPremiumApp(getContext());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        viewModel = ViewModelProviders.of(getActivity()).get(PremiumAppViewModel.class);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premiumapp, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing here cancels a pending ad wait so the next onResume starts a fresh one; the ad
        // container is not cleared, so an ad already shown stays.
        EventBus.unregister(this);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
        // Called on every resume, but it returns early once an ad view sits in the container.
        scheduleAdAfterVideoFrame();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the player is created, since getVideoPath reads the file name this sets.
        loadVideoName();

        adContainer = view.findViewById(R.id.wallpaper_detail_native_small);
        // Stays hidden until showAppInstallAd or showContentAd adds an ad view.
        adContainer.setVisibility(View.GONE);

        downloadButton = view.findViewById(R.id.wallpaper_detail_download);
        downloadButton.setOnClickListener(downloadClickListener);

        ExoPlayerFragment playerFragment = ExoPlayerFragment.newInstance(getVideoPath(), getSourceType());
        playerState = playerFragment.getStateStream();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever is already in the video container, so a recreated view does not
        // stack a second player.
        transaction.replace(R.id.wallpaper_detail_video, playerFragment, "ExoPlayerFragment");
        transaction.commit();

        // Bound to the view lifecycle, so observation also ends when the view is destroyed.
        viewModel.getAdLiveData().observe(getViewLifecycleOwner(), adObserver);

        Bundle params = new Bundle();
        // Logged on every view creation with the same screen label.
        params.putString("Screen", "set_wallpaper");
        analytics.logEvent("Show_Screen", params);
    }

    /**
     * Serves as the "ad already shown" test: the container only gains children when one of the
     * show methods adds an ad view.
     */
    private boolean hasNativeAd() {
        return adContainer != null && adContainer.getChildCount() > 0;
    }

    private void loadVideoName() {
        Context context = getContext();
        String packageName = ThemeUtils.getPremiumAppName(context);
        // An empty package name returns before either name field is set.
        if (StringUtils.isEmpty(packageName)) return;
        videoBaseName = PackageNameUtils.getShortnameFromFullPackageName(packageName);

        videoFileName = ThemeUtils.getPremiumAppVideo(getContext());
        // Example: with no stored video name and a short name of "abc", the file becomes
        // "abc.mp4".
        if (TextUtils.isEmpty(videoFileName)) {
            videoFileName = videoBaseName + ".mp4";
        }
    }

    private void setupCallToAction(View adView) {
        // The three IDs are tried in this order and only the first one found is bounced; a layout
        // with none of them gets no animation.
        View adCallToAction = adView.findViewById(R.id.appinstall_call_to_action);
        if (adCallToAction == null) {
            adCallToAction = adView.findViewById(R.id.contentad_call_to_action);
        }
        if (adCallToAction == null) {
            adCallToAction = adView.findViewById(R.id.call_to_action);
        }
        if (adCallToAction != null) {
            ViewBouncer.bounceView(adCallToAction);
        }
    }

    private void displayNativeAd(AdItem adItem) {
        Log.d(TAG, "displayNative");
        // Empty items are skipped here even though the zip stream already filters them out.
        if (adItem.isEmpty()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }

        // Only these two item kinds are rendered; any other kind leaves the container untouched
        // and hidden.
        if (adItem.isNativeAd()) {
            com.google.android.gms.ads.formats.NativeAd nativeAd = ((NativeAdItem) adItem).nativeAd;
            showAppInstallAd(nativeAd);
        } else if (adItem.isUnifiedAd()) {
            UnifiedNativeAd unifiedNativeAd = ((UnifiedAdItem) adItem).unifiedAd;
            showContentAd(unifiedNativeAd);
        }
    }

    private void showAppInstallAd(com.google.android.gms.ads.formats.NativeAd nativeAd) {
        View adView = new NativeAdPresenter(getContext()).createAdView(nativeAd, R.layout.admob_native_big_premiumapp);
        // Clearing first keeps exactly one ad view in the container.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        setupCallToAction(adView);
    }

    private void showContentAd(UnifiedNativeAd unifiedNativeAd) {
        View adView = new NativeAdPresenter(getContext()).createUnifiedAdView(unifiedNativeAd, R.layout.admob_native_big_premiumapp);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        setupCallToAction(adView);
    }

    private void scheduleAdAfterVideoFrame() {
        if (hasNativeAd()) return;

        // firstElement completes after one non-empty ad, so the zip below can emit at most once
        // per subscription.
        Flowable<AdItem> firstAd = viewModel.getAdStream().filter(adItem -> !adItem.isEmpty()).firstElement().toFlowable();
        // Either state means something is visible in the player, so the ad can follow a rendered
        // frame or a preview image.
        Flowable<ExoPlayerFragment.State> firstFrameRenderedOrPreviewImage = playerState.filter(s -> ExoPlayerFragment.State.RENDERED_FIRST_FRAME.equals(s) || ExoPlayerFragment.State.PREVIEW_IMAGE.equals(s));
        // zip waits for both sides and passes on only the ad; an error is logged and that
        // subscription shows nothing.
        Disposable disposable = Flowable.zip(firstAd, firstFrameRenderedOrPreviewImage, (adItem, state) -> adItem)
                .subscribe(this::displayNativeAd, e -> Log.e(TAG, "displayAdAfterFirstVideoFrame", e));
        getDisposables().add(disposable);
    }

    private CompositeDisposable getDisposables() {
        // RxJava disposes anything added to an already disposed CompositeDisposable at once, so
        // after onPause a new container is needed for the next resume's subscription.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    private String getVideoPath() {
        // No separator is added before "videos/"; for base B and file "abc.mp4" the path is B
        // followed by "videos/abc.mp4".
        return CdnUrls.getBaseUrl(getContext()) + "videos/" + videoFileName;
    }

    private String getSourceType() {
        return "wallpaper";
    }
}
