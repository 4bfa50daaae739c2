/*
 * Runs a theme package download, either real or simulated, inside a dialog. It shows progress and
 * then, if one has loaded, a native ad. onCreateView reads the short name, and initViews then
 * wires the views, starts loading an ad and starts one of two flows. The real flow uses
 * DownloadPackageService, whose status updates arrive in a state handler; the other is a timed
 * fake progress stream. When the real flow reaches zip success, or the fake stream completes,
 * showAd fills the ad container and slides it in. Dismissal unregisters the handler and posts an
 * event with the completion flag, and onStop cancels the ad load, the timer and the fake stream.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.ads.RemoteAdConfig;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class DownloadThemeDialogWithAd extends DialogFragment implements View.OnClickListener {

    private TextView downloadingText;
    private TextView percentageText;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private FrameLayout adContainer;
    /**
     * Filled asynchronously by loadAd and null until the ad source emits. showAd and the
     * fake-download stop condition read whatever has arrived by the time they run.
     */
    private AdItem ad;
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;
    private CompositeDisposable disposables = new CompositeDisposable();
    private FirebaseAnalytics analytics;
    private String shortName;
    /**
     * Becomes true only on the zip-success state and is reported in the dismissal event.
     */
    private boolean downloadCompleted = false;
    private Disposable adDisposable;
    private CountDownTimer countDownTimer;


    private boolean isFakeDownload() {
        Bundle args = getArguments();
        // Missing arguments mean a real download.
        if (args == null) return false;
        return args.getBoolean("arg_use_fake_download", false);
    }

    public static DownloadThemeDialogWithAd newInstance(String shortName, boolean useFakeDownload) {
        Bundle bundle = new Bundle();
        bundle.putString("shortname", shortName);
        bundle.putBoolean("arg_use_fake_download", useFakeDownload);
        DownloadThemeDialogWithAd fragment = new DownloadThemeDialogWithAd();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void sendFirebaseEvent(String category, String action, String shortName) {
        // Any exception from building or sending the event is caught, logged and reported, so
        // analytics problems do not interrupt the download flow.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("shortname", shortName);
            getAnalytics(getContext()).logEvent(category, bundle);
        } catch (Exception e) {
            Log.e("DownCallerThemeDialog", "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }
    }

    private void onDownloadComplete() {
        // Reached on the real download path only after zip success. showAd runs before the text
        // changes to "complete".
        showAd();
        downloadingText.setText(R.string.download_complete);
        sendFirebaseEvent("Caller_Animations_Gallery", "theme_download_completed", shortName);
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // Expects a percentage from 0 to 100; 42, for example, shows as "42%".
        percentageText.setText(progress + "%");
    }

    private void loadAd() {
        // Kept in adDisposable so onStop can cancel a load still in progress. An error is only
        // logged and leaves ad null.
        adDisposable = AdsManager.getInstance(requireContext().getApplicationContext()).getNativeAd()
                .getNativeAd(true)
                .subscribe(ad -> this.ad = ad, e -> Log.e("DownCallerThemeDialog", "setUpAd", e));
    }

    private void initViews(View view) {

        adContainer = view.findViewById(R.id.adContainer);

        progressBar = view.findViewById(R.id.progress_bar);

        closeButton = view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        downloadingText = view.findViewById(R.id.downloadingTheme);
        percentageText = view.findViewById(R.id.percentage);
        progressLayout = view.findViewById(R.id.progressLayout);

        // The ad load starts before either download flow, so an ad can arrive while progress runs
        // and shorten the fake flow.
        loadAd();

        if (isFakeDownload()) {
            startFakeDownload();
        } else {
            startDownload();
        }


    }

    private void startAdTimer(final int progress) {
        // Runs for the remotely configured impression time and does nothing on each tick. Any
        // previous timer is cancelled first, so at most one is pending.
        long timerValue = RemoteAdConfig.getImpressionTimeMillis();
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timerValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The first native ad is consumed only when the sequence value passed in reaches
                // the remote minimum screen-change count.
                if (progress >= RemoteAdConfig.getMinScreenChanges()){
                    AdsManager.getInstance(getContext()).getNativeAd().consumeFirst();
                }
            }
        };
        countDownTimer.start();
    }

    private void startDownload() {
        // The handler is created once and reused if the download is started again.
        if (downloadStateHandler == null) {
            downloadStateHandler = new DownloadPackageService.DownloadStateHandler(getContext(), shortName, new app.callback.Callback<Bundle>() {
                @Override
                public void finish(Bundle data) {
                    int state;
                    // A missing status becomes "" and maps to -1, which the second switch ignores.
                    String downloadState = data.getString("package_status", "");
                    boolean isDuplicate = data.getBoolean("package_duplicate", false);
                    switch (downloadState) {
                        case "no_download":
                            state = 0;
                            break;
                        case "download_started":
                            state = 1;
                            break;
                        case "download_progress":
                            state = 2;
                            break;
                        case "download_success":
                            state = 3;
                            break;
                        case "zip_success":
                            state = 4;
                            break;
                        case "download_error":
                            state = 5;
                            break;

                        default:
                            state = -1;
                    }


                    switch (state) {
                        case 0: // no download
                            // The no-download and error states stop listening without setting
                            // downloadCompleted, so dismissal then reports false.
                            downloadStateHandler.unregister(getContext());
                            break;
                        case 1: // download started
                            Log.d("DownCallerThemeDialog", "mDownloadStateHandler - STARTED");
                            break;
                        case 2: // download progress
                            // Read as an int; a missing progress key gives 0.
                            int progress = data.getInt("package_progress");
                            updateProgress(progress);
                            break;
                        case 3: // download success
                            break;
                        case 4: // zip success
                            // Completion is tied to zip success rather than download success. The
                            // step forces 100%, shows the ad, then sets the flag and stops
                            // listening.
                            updateProgress(100);
                            onDownloadComplete();
                            downloadCompleted = true;
                            downloadStateHandler.unregister(getContext());
                            break;
                        case 5: // download error
                            downloadStateHandler.unregister(getContext());
                            break;

                        default:
                    }
                }
            });
        }
        // Fetches from the live wallpaper base URL plus "res/" into the app's "downloadedThemes/"
        // folder, keyed by shortName.
        String baseUrl = CdnUrls.getLivewallpaperUrl(getContext());
        File destinationDir = AppDiskManagerBase.getAppsDir(getContext(), "downloadedThemes/");
        DownloadPackageService.doStartDownload(getContext(), shortName, baseUrl + "res/", destinationDir.getAbsolutePath(), null);
    }

    private void startFakeDownload() {
        // Emits once per second on the computation scheduler, and progress is computed on the main
        // thread as floor((counter+1)/(counter+2)*100). For example, counter 0 gives 50, 1 gives
        // 66 and 2 gives 75.
        Disposable subscription = Flowable.interval(1L, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(counter -> {
                    int progress = (int) Math.floor((float) (counter + 1) / (counter + 2) * 100);
                    updateProgress(progress);
                    return counter;
                })
                .takeWhile(counter -> ad == null ? counter < 8 : counter <= 2)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(counter -> {},
                        e -> Log.e("DownCallerThemeDialog", "startFakeDownload", e),
                        () -> {
                            // On completion the bar jumps to 100 and showAd runs.
                            updateProgress(100);
                            showAd();
                        });

        // Added to the composite so onStop can cancel it.
        disposables.add(subscription);

    }

    private void showAd() {

        // Requires a non-empty ad and an attached fragment with a context. Ad views are built only
        // when isReady() returns false, and the ad type then decides the cast.
        if (ad != null && !ad.isEmpty() && isAdded() && getContext() != null) {
            if (!ad.isReady()) {
                if (ad.isNativeAd()) {
                    showNativeAd(((NativeAdItem) ad).nativeAd);
                } else if (ad.isUnifiedAd()) {
                    showContentAd(((UnifiedAdItem) ad).unifiedAd);
                }

            }
        }
    }

    /**
     * Native ads are shown without starting the impression timer; only the unified path starts it.
     */
    private void showNativeAd(NativeAd nativeAd) {
        NativeAdPresenter presenter = new NativeAdPresenter(getContext());
        View adView = presenter.createAdView(nativeAd, R.layout.admob_caller_ad);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        animateAdIn(adContainer);
    }

    private void showContentAd(UnifiedNativeAd unifiedAd) {
        NativeAdPresenter presenter = new NativeAdPresenter(getContext());
        View adView = presenter.createUnifiedAdView(unifiedAd, R.layout.admob_caller_ad);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        animateAdIn(adContainer);
        // The nextSequence value becomes the threshold that startAdTimer checks when its countdown
        // finishes.
        startAdTimer(AdsManager.getInstance(getContext()).getNativeAd().nextSequence());
    }

    private FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    public void animateAdIn(View adView) {
        // Slides the view down from 4000 pixels above over 1.5 seconds, slowing at the end.
        // fillAfter keeps it at its final position.
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, -4000f, 0f);
        animation.setDuration(1500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        adView.startAnimation(animation);

        try {
            // Gives the progress area a top-rounded background so it sits against the ad. Any
            // exception here, such as getResources on a detached fragment, is swallowed.
            progressLayout.setBackground(getResources().getDrawable(R.drawable.rounded_corners_dialogs_white_only_top));
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                dismiss();
                break;


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This two-argument inflate attaches the view to container when container is non-null, and
        // in that case returns container rather than the inflated view.
        View view = inflater.inflate(R.layout.downloading_theme_dialog, container);
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Outside taps do not cancel the dialog, leaving the close button or back as ways out.
            getDialog().setCanceledOnTouchOutside(false);
        }

        Bundle args = getArguments();
        if (args != null) {
            // shortName must be set before initViews, because the download and the analytics
            // events use it.
            shortName = args.getString("shortname");
        }
        initViews(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops listening in case the dialog closes mid-download. The event is posted whether or
        // not the download finished.
        if (downloadStateHandler != null) downloadStateHandler.unregister(getContext());
        EventBus.getDefault().post(new DialogDissmisedEvent(downloadCompleted , shortName));
    }

    @Override
    public void onStop() {
        if (adDisposable != null){
            adDisposable.dispose();
        }
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        // clear disposes the fake-download stream but leaves the composite usable for later
        // additions.
        disposables.clear();
        super.onStop();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Commits with state loss allowed, so showing after the state is saved does not throw
            // here. If an IllegalStateException does occur, it falls back to the standard show.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
            Log.d("ABSDIALOGFRAG", "Exception", ise);
            super.show(manager, tag);
        }
    }
}
