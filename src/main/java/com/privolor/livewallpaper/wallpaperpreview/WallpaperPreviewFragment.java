/*
 * Shows a full-screen preview of one installed live wallpaper, chosen by the package name in the
 * arguments, and lets the user pick overlay and touch particle effects, switch extra features on
 * or off, and apply the result. A renderer fragment is loaded by reflection into a child
 * container. Taps on the two horizontal effect lists go through click consumers, which may first
 * ask for a rewarded video or a download before the effect is sent to the renderer. The server
 * effect config comes in through an activity-scoped view model and rebuilds both lists, with a
 * "none" entry kept at index 0. Applying saves the picks to a per-package file, stores the feature
 * states and posts an apply event, while purchase and reward results wait in flags until onResume.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.RewardedAdLoader;
import com.privolor.keyboard.theme.supercolor.billing.BillingViewModel;
import com.privolor.keyboard.theme.supercolor.experiments.Split12Flags;
import com.privolor.keyboard.theme.supercolor.helper.FirebaseEventsHelper;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.utils.AnimationHelper;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.ImageUtils;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.VfxServerConfig;
import com.privolor.livewallpaper.data.VfxServerEffect;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.helper.SimpleDialog;
import com.privolor.livewallpaper.helper.UnlockWithVideoDialog;
import com.privolor.livewallpaper.helper.VfxDownloadHelper;
import com.privolor.livewallpaper.helper.VfxDownloadState;
import com.privolor.livewallpaper.shop.UnlockVideoUnavailableDialog;
import com.privolor.livewallpaper.shop.UnlockVideoUnavailableViewModel;

import app.vfx.EffectPresets;
import app.vfx.VfxConfig;
import app.vfx.VfxEffect;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps all preview state in fields that the lifecycle callbacks fill in a set order. View models
 * and wallpaper data come in onCreate, views, adapters and the config observer in onViewCreated,
 * and stream subscriptions in onStart and onResume.
 */
public class WallpaperPreviewFragment extends Fragment {

    private static final String TAG = "WallpaperPreviewFrag";

    /**
     * Rows for the 3D, touch-effect and background-effect toggles. Their child views are looked up
     * only when bindFeatureViews gets past its checks.
     */
    @Nullable
    private View features3dView, featureTouchView, featureBgView;

    /**
     * Price labels inside the feature rows. They stay null unless bindFeatureViews passes its
     * premium, flag and support checks, and the code that writes to them sits behind those same
     * checks.
     */
    @Nullable
    private TextView price3d, priceTouchVfx, priceBgVfx;

    private View bottomSheetView;

    private BottomSheetBehavior bottomSheetBehavior;

    private WallpaperPreviewViewModel wallpaperViewModel;
    private BillingViewModel billingViewModel;
    private FirebaseEventsHelper analytics;

    private EffectAdapter overlayAdapter;
    private EffectAdapter touchAdapter;

    private LiveWallpaper wallpaper;

    /**
     * Key derived from packageName, used here only as the analytics screen id.
     */
    private String wallpaperKey;

    /**
     * Package name from the arguments, or "" when there is none. It selects the wallpaper, is
     * passed to the renderer, names the saved selection file and goes into the apply event.
     */
    private String packageName;

    /**
     * AutoDispose scope bound to this fragment's lifecycle. A stream subscribed through it in
     * onResume is disposed at the matching onPause.
     */
    private final AndroidLifecycleScopeProvider lifecycleProvider = AndroidLifecycleScopeProvider.from(this);
    private View notchArrow;

    /**
     * Timer that ends the swipe hint. It is disposed when the hint stops early or the view is
     * destroyed.
     */
    private Disposable swipeHintDisposable;

    private AnimationDrawable swipeHintAnimation;

    private ImageView swipeHintView;
    private View swipeHintBg;

    /**
     * Rotations for the notch arrow on the sheet, built in onViewCreated and started by
     * sheetCallback.
     */
    private RotateAnimation rotateUp, rotateDown;

    private ImageView rewardIcon3d, rewardIconTouchVfx, rewardIconBgVfx;
    /**
     * Experiment flags read once in onCreate. flagOne gates the feature rows, and flagTwo,
     * flagThree and flagFour choose between direct purchase, the purchase dialog and a rewarded
     * video, checked in that order.
     */
    private Split12Flags featureFlags;
    private ViewGroup featuresList;
    /**
     * Touch events from the libgdx-tag renderer. It is null for the other renderer type or when
     * the renderer class can't be created, and onResume then skips the subscription.
     */
    private io.reactivex.Flowable<MotionEvent> touchEventStream;
    /**
     * Item models shown by the adapters, one per entry of overlayEffects and touchEffects in the
     * same order. buildEffectItems replaces these lists, so the adapters must be given the new
     * ones.
     */
    private List<EffectItem> overlayItems = new ArrayList<>();
    private List<EffectItem> touchItems = new ArrayList<>();
    /**
     * Effects from the server config, with a "none" entry forced to index 0. The list is empty
     * until the first config arrives, which is why saveSelection checks for emptiness.
     */
    private List<VfxServerEffect> overlayEffects = new ArrayList<>();

    private List<VfxServerEffect> touchEffects = new ArrayList<>();
    private long lastProgressTime;

    /**
     * Results that can arrive while the fragment is not in front. The ad reward observer sets
     * rewardedFlag and a purchase update sets purchasePending; onResume clears each one and acts
     * on it.
     */
    private boolean rewardedFlag, purchasePending;
    private Switch switch3d, switchTouchVfx, switchBgVfx;
    private Disposable sheetDisposable;
    /**
     * True once premium features are fully granted. It is read from settings in onCreate and set
     * again after a whole-feature reward.
     */
    private boolean featureUnlocked;
    private boolean isPremiumVfx;
    /**
     * Positions currently applied in each list, where 0 is the "none" entry.
     */
    private int selectedOverlayIndex = 0;
    private int selectedTouchIndex = 0;
    /**
     * Positions waiting on an unlock or a download. Each click sets both, and the list that was
     * not tapped keeps its current pick, so replaying both click consumers later only changes the
     * tapped list.
     */
    private int pendingOverlayIndex = 0;
    private int pendingTouchIndex = 0;

    private static final String ARG_WALLPAPER_PACKAGENAME = "arg_wallpaper_packagename";

    private RecyclerView overlayList, touchList;
    /**
     * Guard that lets only one effect download run at a time.
     */
    private boolean isDownloading;
    /**
     * Title of the locked effect the user is trying to unlock. Null or empty means no
     * single-effect unlock is waiting.
     */
    private String selectedTitle;
    private boolean isSupported;
    private RewardedAdLoader adManager;
    private RewardsViewModel rewardsViewModel;
    /**
     * Holds the onStart subscriptions. onStop calls clear rather than dispose, so the same
     * container accepts new subscriptions on the next onStart.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set when the apply button asks for a rewarded video to unlock all premium features, as
     * opposed to a single effect.
     */
    private boolean pendingUnlock;

    /**
     * Runs pending child transactions first, so a renderer committed just before by
     * addPreviewFragment can be found by its tag. Only a libgdx-tag renderer that implements
     * VfxPreviewView gets the effect; the other renderer type is left alone.
     */
    private void applyOverlayParticle(@NonNull VfxEffect effect) {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.executePendingTransactions();
        Fragment fragment = fragmentManager.findFragmentByTag(
                "LibgdxNestableFragment");
        if ((fragment instanceof VfxPreviewView)) {
            ((VfxPreviewView) fragment)
                    .loadBackgroundParticles(effect);
        }
    }

    /**
     * Maps the "none" entry to VfxEffect.NONE and builds any other effect from its title in the
     * "overlay" category.
     */
    private void applyOverlayEffect(@NonNull VfxServerEffect effect) {
        applyOverlayParticle(
                !effect.isNone() ? VfxEffectFactory.createEffect(requireContext(), effect.getTitle(),
                        "overlay") : VfxEffect.NONE);
    }

    /**
     * Uses the same mapping as applyOverlayEffect, but in the "touch" category, and hands the
     * result to loadTouchParticle.
     */
    private void applyTouchEffect(VfxServerEffect effect) {
        loadTouchParticle(
                !effect.isNone() ? VfxEffectFactory.createEffect(requireContext(), effect.getTitle(),
                        "touch") : VfxEffect.NONE);
    }

    /**
     * Reads the file written by saveSelection, where videoPath holds the overlay title and
     * audioPath holds the touch title, and turns each title back into an index in the current
     * lists. It must run after configObserver has filled the lists and before buildEffectItems
     * reads the indices.
     */
    private void restoreSelection() {
        VfxConfig config = VfxConfig.load(getThemeFilePath());
        if (config.hasVideo()) {
            selectedOverlayIndex = EffectPresets.indexOfTitle(overlayEffects, config.videoPath);
        }
        if (config.hasAudio()) {
            selectedTouchIndex = EffectPresets.indexOfTitle(touchEffects, config.audioPath);
        }
    }

    /**
     * Hands off to the activity's back handling, and does nothing when the fragment is detached.
     */
    private void goBack() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.onBackPressed();
    }

    /**
     * Stores the package name as a String under the argument key, which getArgWallpaperPackageName
     * reads back with getString.
     */
    public static WallpaperPreviewFragment newInstance(String pkg) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_WALLPAPER_PACKAGENAME, pkg);
        WallpaperPreviewFragment fragment = new WallpaperPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Decides whether apply needs payment first. The first check matches the gate in
     * bindFeatureViews, so the switches read here are bound. When payment is needed, flagTwo
     * starts billing directly, flagThree opens the purchase dialog and flagFour asks for a
     * rewarded video. If none of these flags is set, or nothing needs paying, the wallpaper is
     * applied at once.
     */
    private void onApplyClicked() {
        if (isPremiumVfx && featureFlags.flagOne && isSupported &&
                billingViewModel.needsPurchase(switch3d.isChecked(), switchTouchVfx.isChecked())) {
            if (featureFlags.flagTwo) {
                billingViewModel.purchase(switch3d.isChecked(), switchTouchVfx.isChecked());
                return;
            } else if (featureFlags.flagThree) {
                WallpaperFeaturesPurchaseDialog.newInstance(purchaseConsumer)
                        .show(getChildFragmentManager(), "WlpFeaturesPurchase");
                return;
            } else if (featureFlags.flagFour) {
                requestUnlockWithVideo();
                return;
            }
        }
        applyWallpaper();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view models come from the activity's store, so rewards, preview config and billing
        // state are shared with the activity and outlive this fragment.
        analytics = new FirebaseEventsHelper(requireContext());
        // Rewards vm
        rewardsViewModel = new ViewModelProvider(requireActivity())
                .get(RewardsViewModel.class);
        // Scoped to the owner activity
        wallpaperViewModel = new ViewModelProvider(requireActivity())
                .get(WallpaperPreviewViewModel.class);
        billingViewModel = new ViewModelProvider(requireActivity())
                .get(BillingViewModel.class);
        // Reward and status results are observed with the fragment as owner, so LiveData delivers
        // them only while the fragment is at least started.
        adManager = rewardsViewModel.getAdManager();
        // Reward result
        adManager.getAdResult().observe(this, rewardListener);
        // Ad status
        adManager.getAdStatus().observe(this, adStatusObserver);
        // Gather data from the arguments bundle
        packageName = getArgWallpaperPackageName();
        // Package name
        wallpaperKey = PackageNameUtils.toKey(packageName);
        // Setup resources
        InstalledAppRepository.get().setContext(getContext().getApplicationContext());
        InstalledAppRepository.get().fetchInstalledApps("Wallpaper Preview");
        // addPreviewFragment and updateRendererVisibility both use this wallpaper record.
        wallpaper =
                AppManager.getInstance(requireContext()).getAppByPackageName(packageName);
        // Premium permission, full grant and support are read once here. The gates in
        // bindFeatureViews, onApplyClicked, applyWallpaper and addPreviewFragment combine them.
        isPremiumVfx = ThemeSettings.isAllowPremiumFeatures(requireContext());
        featureUnlocked = ThemeSettings.isPremiumFeaturesGrantFull(requireContext());
        isSupported = VfxDownloadHelper.isSupported(wallpaper);
        featureFlags = Split12Flags.current();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        // Removes the sheet callback and stops the hint timer before the views are torn down, so
        // neither works on views of a destroyed hierarchy.
        bottomSheetBehavior.removeBottomSheetCallback(sheetCallback);
        if (sheetDisposable != null && !sheetDisposable.isDisposed()) {
            sheetDisposable.dispose();
        }
        if (swipeHintDisposable != null && !swipeHintDisposable.isDisposed()) {
            swipeHintDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Undoes the window setup from onResume. It clears the no-limits layout, restores stable
        // layout flags and, from API 28, switches the cutout mode to always.
        Activity activity = getActivity();
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            // Writing the attributes back is what applies the changed cutout mode; changing the
            // object returned by getAttributes alone does not reach the window.
            window.setAttributes(window.getAttributes());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Hides the system bars, sets immersive mode and keeps content out of the cutout while the
        // preview is shown.
        super.onResume();
        Activity activity = getActivity();
        Window window = activity.getWindow();
        PackageNameUtils.hideSystemUi(window);
        PackageNameUtils.setImmersive(window);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(window.getAttributes());
        }
        // The click streams are subscribed on every resume and disposed at pause through
        // AutoDispose, so each resume starts one fresh subscription per adapter.
        overlayAdapter.clicks()
                .as(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(overlayClickConsumer, errorConsumer);
        touchAdapter.clicks()
                .as(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(touchClickConsumer, errorConsumer);
        // Touch events are moved to the main thread because touchEventConsumer changes views.
        if (touchEventStream != null) {
            touchEventStream
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(lifecycleProvider))
                    .subscribe(touchEventConsumer, errorConsumer);
        }
        // Deferred results are handled here once the fragment is back in front. Each flag is
        // cleared before its handler runs, so a later resume does not repeat it.
        if (rewardedFlag) {
            rewardedFlag = false;
            handleRewardUnlocked();
        }
        if (purchasePending) {
            purchasePending = false;
            applyWallpaper();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Purchase updates and the video-unavailable result are listened to from start to stop.
        // The unavailable view model comes from this fragment's own store.
        compositeDisposable.add(billingViewModel.purchaseUpdates()
                .subscribe(this::onPurchasesUpdated,
                        throwable -> Log.e(TAG, "getPurchasesUpdate", throwable)));
        compositeDisposable.add(new ViewModelProvider(this).get(UnlockVideoUnavailableViewModel.class)
                .getResultSubject()
                .subscribe(this::onVideoUnavailableResult,
                        throwable -> Log.e(TAG, "getResultSubject", throwable)));
    }

    /**
     * A positive answer in the unavailable dialog unlocks just as a finished video would. Any
     * other answer drops both kinds of pending unlock.
     */
    private void onVideoUnavailableResult(UnlockVideoUnavailableViewModel.Result result) {
        if (UnlockVideoUnavailableViewModel.Result.BUTTON_POSITIVE.equals(result)) {
            handleRewardUnlocked();
        } else {
            pendingUnlock = false;
            selectedTitle = null;
        }
    }

    /**
     * Any purchase update closes the purchase dialog and marks the apply as pending. The list
     * itself is not examined, and the apply runs in the next onResume.
     */
    private void onPurchasesUpdated(List<com.android.billingclient.api.Purchase> purchases) {
        dismissPurchaseDialog();
        purchasePending = true;
    }

    @Override
    public void onStop() {
        // Drops the onStart subscriptions while keeping the container usable.
        compositeDisposable.clear();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Add the preview renderer (libgdx or unity)
        if (savedInstanceState == null) {
            // On a fresh start the renderer is added. After recreation the child fragment manager
            // has already restored it, so only its touch stream is fetched again.
            addPreviewFragment();
        } else if (getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment") instanceof VfxPreviewView) {
            touchEventStream = ((VfxPreviewView) getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment")).getTouchEventStream();
        }
        // Bottom sheet
        bottomSheetView = view.findViewById(R.id.bottom_sheet_vfx_list);
        View bsButtonShow = view.findViewById(R.id.bs_vfx_btn_show);
        View bsButtonApply = view.findViewById(R.id.wp_preview_apply);
        View bsButtonBack = view.findViewById(R.id.wp_preview_back);
        notchArrow = view.findViewById(R.id.bs_vfx_notch_arrow);
        swipeHintView = view.findViewById(R.id.wp_preview_hint);
        swipeHintBg = view.findViewById(R.id.wp_preview_hint_bg);
        // The hint background stays hidden until playSwipeHintAnimation shows it.
        swipeHintBg.setVisibility(View.GONE);
        featuresList = view.findViewById(R.id.wp_preview_features_list);
        features3dView = view.findViewById(R.id.wp_preview_feature_3d);
        featureTouchView = view.findViewById(R.id.wp_preview_feature_vfx_touch);
        featureBgView = view.findViewById(R.id.wp_preview_feature_vfx_bg);
        // Hides the whole sheet until a non-null config arrives. It must come after the
        // bottomSheetView lookup above.
        hideFeatures();
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // The sheet starts expanded, and the callback turns the notch arrow on later state
        // changes.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.addBottomSheetCallback(sheetCallback);
        bsButtonShow.setOnClickListener(v -> toggleBottomSheet());
        bsButtonApply.setOnClickListener(v -> onApplyClicked());
        bsButtonBack.setOnClickListener(v -> goBack());
        // Rotations
        rotateDown = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(100);
        rotateDown.setFillAfter(true);
        rotateUp = new RotateAnimation(180, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(100);
        rotateUp.setFillAfter(true);
        // The adapters must exist before the config observer is registered below. LiveData can
        // deliver a held value right away, and the observer calls setItems on both adapters.
        initLists(view);
        bindFeatureViews();
        hideUnusedViews(view);
        // Vfx config
        wallpaperViewModel.getVfxConfig().observe(getViewLifecycleOwner(), configObserver);
        // Analytics
        analytics.logShowScreen(wallpaperKey);
    }

    /**
     * Hides eight controls in the layout that this screen does not use.
     */
    private void hideUnusedViews(View view) {
        View nextParticleBg = view.findViewById(R.id.wp_preview_next_particle_bg);
        View nextParticleTouch = view.findViewById(R.id.wp_preview_next_particle_touch);
        View loadBgParticle = view.findViewById(R.id.wp_preview_load_bg_particle);
        View loadTouchParticle = view.findViewById(R.id.wp_preview_load_touch_particle);
        View deleteVfxDir = view.findViewById(R.id.wp_preview_delete_vfx_dir);
        View enable3d = view.findViewById(R.id.wp_preview_3d_enable);
        View enableBgVfx = view.findViewById(R.id.wp_preview_bg_vfx_enable);
        View enableTouchVfx = view.findViewById(R.id.wp_preview_touch_vfx_enable);


        loadBgParticle.setVisibility(View.GONE);
        loadTouchParticle.setVisibility(View.GONE);
        nextParticleBg.setVisibility(View.GONE);
        nextParticleTouch.setVisibility(View.GONE);
        deleteVfxDir.setVisibility(View.GONE);
        enable3d.setVisibility(View.GONE);
        enableBgVfx.setVisibility(View.GONE);
        enableTouchVfx.setVisibility(View.GONE);
    }

    /**
     * Returns "" when there are no arguments or no package key, so later code always gets a
     * non-null string.
     */
    @NonNull
    private String getArgWallpaperPackageName() {
        Bundle argHostDataBundle = getArguments();
        if (argHostDataBundle == null) {
            return "";
        }
        if (!argHostDataBundle.containsKey(ARG_WALLPAPER_PACKAGENAME)) {
            return "";
        }
        return getArguments().getString(ARG_WALLPAPER_PACKAGENAME, "");
    }

    /**
     * Picks the renderer by wallpaper type. For the Unity type, the saved preview toggles are
     * reset to 3D on and both effects off when the feature rows will not be shown to change them.
     * For the other type, the renderer also provides the touch event stream. If reflection returns
     * nothing, no renderer is added.
     */
    private void addPreviewFragment() {
        final Fragment fragment;
        final String tag;
        if (wallpaper.isTypeUnity()) {
            tag = "UnityPlayerFragment";
            // Reads as !isPremiumVfx || (!flagOne && !featureUnlocked), because && binds tighter
            // than ||. This is the case where bindFeatureViews keeps the rows hidden.
            if (!isPremiumVfx || !featureFlags.flagOne && !featureUnlocked) {
                ThemeSettings.setUnityWallpaperPreview3dEnabled(getContext(), true);
                ThemeSettings.setUnityWallpaperPreviewVfxTouchEnabled(getContext(), false);
                ThemeSettings.setUnityWallpaperPreviewVfxBgEnabled(getContext(), false);
            }
            fragment = createUnityFragment(packageName);
        } else {
            tag = "LibgdxNestableFragment";
            VfxPreviewView previewRenderer = createLibgdxFragment(packageName);
            if (previewRenderer != null) {
                fragment = previewRenderer.fragment();
                touchEventStream = previewRenderer.getTouchEventStream();
            } else {
                fragment = null;
            }
        }
        if (fragment != null) {
            Log.d(TAG, "preview fragment created");
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The tag added here is the one that applyOverlayParticle, loadTouchParticle and the
            // switch handlers use to find the renderer later.
            transaction.replace(R.id.wp_preview_renderer, fragment, tag);
            transaction.commit();
        }
    }

    /**
     * Loads the renderer class by name and returns null when the class is missing, can't be
     * instantiated or doesn't implement VfxPreviewView. The parameter receives packageName, which
     * is passed on under this fragment's own argument key.
     */
    private static VfxPreviewView createLibgdxFragment(String wallpaperKey) {
        try {
            Object instance = Class.forName("com.privolor.livewallpaper.libgdx.LibgdxPreviewFragment")
                    .newInstance();
            if (instance instanceof Fragment) {
                Fragment fragment = (Fragment) instance;
                Bundle bundle = new Bundle();
                bundle.putString(ARG_WALLPAPER_PACKAGENAME, wallpaperKey);
                fragment.setArguments(bundle);
                if (fragment instanceof VfxPreviewView) {
                    return (VfxPreviewView) fragment;
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
            Log.e(TAG, "createLibgdxPreviewFragment", e);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * Both lists scroll horizontally. The adapters start with the empty item lists and get real
     * items in configObserver.
     */
    private void initLists(View view) {
        overlayList = view.findViewById(R.id.bs_vfx_overlay_list);
        touchList = view.findViewById(R.id.bs_vfx_touch_list);
        Context context = requireContext();
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        LinearLayoutManager touchLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        overlayList.setLayoutManager(overlayLayoutManager);
        touchList.setLayoutManager(touchLayoutManager);
        overlayAdapter = new EffectAdapter(context, overlayItems);
        touchAdapter = new EffectAdapter(context, touchItems);
        overlayList.setAdapter(overlayAdapter);
        touchList.setAdapter(touchAdapter);
    }

    /**
     * Shows the feature rows only when premium features are allowed, flagOne is on or features are
     * fully granted, and the wallpaper supports them. Otherwise the rows stay hidden and their
     * child fields stay null. All three rows use the same child ids, each looked up inside its own
     * row.
     */
    private void bindFeatureViews() {
        featuresList.setVisibility(View.GONE);
        if (!isPremiumVfx) {
            return;
        }
        if (!featureFlags.flagOne && !featureUnlocked) {
            return;
        }
        if (!isSupported) {
            return;
        }
        featuresList.setVisibility(View.VISIBLE);

        ImageView icon3d = features3dView.findViewById(R.id.feature_icon);
        ImageView iconVfxBg = featureBgView.findViewById(R.id.feature_icon);
        ImageView iconTouchVfx = featureTouchView.findViewById(R.id.feature_icon);
        price3d = features3dView.findViewById(R.id.feature_price);
        priceBgVfx = featureBgView.findViewById(R.id.feature_price);
        priceTouchVfx =
                featureTouchView.findViewById(R.id.feature_price);
        switch3d = features3dView.findViewById(R.id.feature_switch);
        switchBgVfx = featureBgView.findViewById(R.id.feature_switch);
        switchTouchVfx = featureTouchView.findViewById(R.id.feature_switch);
        rewardIcon3d = features3dView.findViewById(R.id.feature_rewarded_video_icon);
        rewardIconBgVfx = featureBgView.findViewById(R.id.feature_rewarded_video_icon);
        rewardIconTouchVfx = featureTouchView.findViewById(R.id.feature_rewarded_video_icon);
        View priceBg3d = features3dView.findViewById(R.id.feature_price_bg);
        View priceBgBgVfx = featureBgView.findViewById(R.id.feature_price_bg);
        View priceBgTouchVfx = featureTouchView.findViewById(R.id.feature_price_bg);
        // Assets
        //noinspection ConstantConditions
        icon3d.setImageResource(R.drawable.ic_3d);
        iconVfxBg.setImageResource(R.drawable.ic_vfx_bg);
        iconTouchVfx.setImageResource(R.drawable.ic_vfx_touch);
        priceBg3d.setBackgroundResource(R.drawable.shape_price_label_white_bottom_rounded);
        priceBgBgVfx.setBackgroundResource(R.drawable.shape_price_label_white_bottom_rounded);
        priceBgTouchVfx.setBackgroundResource(R.drawable.shape_price_label_white_bottom_rounded);
        // mutate gives each label its own drawable state, so tinting one label does not change
        // other views that use the same resource.
        DrawableCompat
                .wrap(priceBg3d.getBackground().mutate())
                .setTint(Color.parseColor("#99168DEE"));
        DrawableCompat
                .wrap(priceBgBgVfx.getBackground().mutate())
                .setTint(Color.parseColor("#992CC531"));
        DrawableCompat
                .wrap(priceBgTouchVfx.getBackground().mutate())
                .setTint(Color.parseColor("#99168DEE"));
        // Visibility
        rewardIcon3d.setVisibility(View.GONE);
        rewardIconBgVfx.setVisibility(View.GONE);
        rewardIconTouchVfx.setVisibility(View.GONE);
        // Feature text
        if (featureFlags.flagThree) {
            price3d.setText(billingViewModel.getPrice3d());
            priceTouchVfx.setText(billingViewModel.getPriceTouch());
        } else {
            if (featureFlags.flagTwo) {
                price3d.setText(R.string.pro);
                priceTouchVfx.setText(R.string.pro);
            } else if (featureFlags.flagFour) {
                price3d.setText(R.string.feature_watch_ad);
                priceTouchVfx.setText(R.string.feature_watch_ad);
                rewardIcon3d.setVisibility(View.VISIBLE);
                rewardIconTouchVfx.setVisibility(View.VISIBLE);
            }
        }
        // Unlocked
        if (featureUnlocked) {
            price3d.setText(
                    R.string.feature_unlocked);
            priceTouchVfx.setText(
                    R.string.feature_unlocked);
            rewardIcon3d.setVisibility(View.GONE);
            rewardIconBgVfx.setVisibility(View.GONE);
            rewardIconTouchVfx.setVisibility(View.GONE);
        }
        priceBgVfx.setText(R.string.free);
        // The switches are restored from the saved preview settings before their listeners are
        // attached, so restoring them does not run the change handlers and rewrite the same
        // settings.
        switch3d.setChecked(ThemeSettings.isUnityWallpaperPreview3dEnabled(requireContext()));
        switchTouchVfx.setChecked(ThemeSettings.isUnityWallpaperPreviewVfxTouchEnabled(requireContext()));
        switchBgVfx.setChecked(ThemeSettings.isUnityWallpaperPreviewVfxBgEnabled(requireContext()));
        switch3d.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitch3dChanged(isChecked));
        switchBgVfx.setOnCheckedChangeListener((buttonView, isChecked) -> onBgVfxChanged(isChecked));
        switchTouchVfx.setOnCheckedChangeListener((buttonView, isChecked) -> onTouchVfxChanged(isChecked));
        // Tapping a row flips its switch, which then runs that switch's change listener.
        features3dView.setOnClickListener(v -> switch3d.setChecked(!switch3d.isChecked()));
        featureTouchView.setOnClickListener(v -> switchTouchVfx.setChecked(!switchTouchVfx.isChecked()));
        featureBgView.setOnClickListener(v -> switchBgVfx.setChecked(!switchBgVfx.isChecked()));
    }

    /**
     * The effect-list sheet is shown only for the non-Unity renderer type.
     */
    private void updateRendererVisibility() {
        bottomSheetView.setVisibility(wallpaper.isTypeUnity() ? View.GONE : View.VISIBLE);
    }

    /**
     * Any state other than expanded, such as collapsed or settling, leads to expanding.
     */
    private void toggleBottomSheet() {
        boolean expanded = BottomSheetBehavior.STATE_EXPANDED == bottomSheetBehavior.getState();
        if (expanded) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Turns the notch arrow down when the sheet collapses and back up when it expands.
     * Intermediate states and sliding are ignored.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int state) {
                    if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                        notchArrow.startAnimation(rotateDown);
                    } else if (state == BottomSheetBehavior.STATE_EXPANDED) {
                        notchArrow.startAnimation(rotateUp);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };

    /**
     * Plays the hint only until its completion flag is saved, which happens only when the hint
     * timer runs out on its own.
     */
    private void maybeShowSwipeHint() {
        if (!ThemeSettings.isVfxTouchHintComplete(requireContext())) {
            playSwipeHintAnimation();
        }
    }

    /**
     * Saves the selection file first, then logs both titles, using "none" when an index is past
     * the end of its list. For wallpapers that pass the premium gate it stores the final feature
     * states: 3D and touch only when both chosen and available from billing, background whenever
     * chosen. Posting OnApplyPackage on the event bus hands the actual apply to its subscribers.
     */
    private void applyWallpaper() {
        saveSelection();
        String overlayTitle = "none";
        if (overlayEffects != null && selectedOverlayIndex < overlayEffects.size()) {
            VfxServerEffect effect = overlayEffects.get(selectedOverlayIndex);
            overlayTitle = effect.getTitle();
        }
        String touchTitle = "none";
        if (touchEffects != null && selectedTouchIndex < touchEffects.size()) {
            VfxServerEffect effect = touchEffects.get(selectedTouchIndex);
            touchTitle = effect.getTitle();
        }
        analytics.logVfxClickApply(overlayTitle, touchTitle);
        // Same gate as bindFeatureViews, so the three switches are bound when this block runs.
        if (isPremiumVfx &&
                (featureFlags.flagOne || featureUnlocked) && isSupported) {
            Context context = requireContext();
            boolean enable3d =
                    switch3d.isChecked() && billingViewModel.is3dAvailable();
            ThemeSettings.setUnityWallpaper3dEnabled(context, enable3d);
            boolean enableVfxTouch =
                    switchTouchVfx.isChecked() && billingViewModel.isTouchAvailable();
            ThemeSettings.setUnityWallpaperVfxTouchEnabled(context, enableVfxTouch);
            boolean enableVfxBg = switchBgVfx.isChecked();
            ThemeSettings.setUnityWallpaperVfxBgEnabled(context, enableVfxBg);
        }
        final EventBus eventBus = EventBus.getDefault();
        final OnApplyPackage event = new OnApplyPackage(packageName);
        eventBus.post(event);
    }

    /**
     * Handles a tap on overlay position dot. A tap on the current pick is ignored. After that, a
     * position out of range falls back to 0, the "none" entry; for example, dot 7 with five
     * effects becomes 0. A locked effect is recorded as pending and opens the unlock dialog. An
     * effect whose assets are not on disk starts a download and shows a spinner on its item.
     * Otherwise the selection flags move and the effect goes to the renderer.
     */
    @NonNull
    private final Consumer<Integer> overlayClickConsumer = (dot) -> {
        if (dot == selectedOverlayIndex) return;
        if (dot < 0) dot = 0;
        if (dot >= overlayEffects.size()) dot = 0;
        VfxServerEffect effect = overlayEffects.get(dot);
        Context context = requireContext();
        String effectTitle = effect.getTitle();
        // Asset location checked for the download, for example vfx/overlay/<title> where the
        // separator is a slash.
        String assetPath =
                "vfx" + File.separator + "overlay" + File.separator + effectTitle;
        boolean needsReward = VfxLockManager.isVfxLocked(context, effect);
        if (needsReward) {
            selectedTitle = effect.getTitle();
            pendingOverlayIndex = dot;
            // The touch pick is also recorded as pending, so replaying both consumers after the
            // unlock leaves touch unchanged.
            pendingTouchIndex = selectedTouchIndex;
            showUnlockVideo();
            analytics.logVfxClickLocked(effect.getTitle());
            return;
        }
        // The "none" entry is never downloaded.
        if (!effect.isNone() && !VfxDownloadHelper.isDownloaded(context, assetPath)) {
            pendingOverlayIndex = dot;
            pendingTouchIndex = selectedTouchIndex;
            downloadVfx(context, effectTitle, "overlay");
            if (overlayAdapter != null) {
                overlayAdapter.setDownloading(dot, true);
            }
            return;
        }
        for (int i = 0; i < overlayItems.size(); i++) {
            EffectItem item = overlayItems.get(i);
            boolean selected = i == dot;
            if (selected != item.selected) item.selected = (selected);
        }
        // The whole list is redrawn because both the old and the new item changed their selected
        // flag.
        overlayAdapter.notifyDataSetChanged();
        selectedOverlayIndex = dot;
        applyOverlayEffect(effect);
    };

    /**
     * Mirrors overlayClickConsumer for the touch list. It uses the "touch" asset folder and may
     * also start the swipe hint.
     */
    @NonNull
    private final Consumer<Integer> touchClickConsumer = (dot) -> {
        if (dot == selectedTouchIndex) return;
        if (dot < 0) dot = 0;
        if (dot >= touchEffects.size()) dot = 0;
        VfxServerEffect effect = touchEffects.get(dot);
        Context context = requireContext();
        String effectTitle = effect.getTitle();
        String assetPath = "vfx" + File.separator + "touch" + File.separator + effectTitle;
        boolean needsReward = VfxLockManager.isVfxLocked(context, effect);
        if (needsReward) {
            selectedTitle = effect.getTitle();
            pendingTouchIndex = dot;
            // The overlay pick is kept as pending so that the later replay of both consumers
            // leaves it as it is.
            pendingOverlayIndex = selectedOverlayIndex;
            showUnlockVideo();
            analytics.logVfxClickLocked(effect.getTitle());
            return;
        }
        if (!effect.isNone() && !VfxDownloadHelper.isDownloaded(context, assetPath)) {
            pendingTouchIndex = dot;
            pendingOverlayIndex = selectedOverlayIndex;
            downloadVfx(context, effectTitle, "touch");
            if (touchAdapter != null) {
                touchAdapter.setDownloading(dot, true);
            }
            return;
        }
        for (int i = 0; i < touchItems.size(); i++) {
            EffectItem item = touchItems.get(i);
            boolean selected = i == dot;
            if (selected != item.selected) item.selected = (selected);
        }
        touchAdapter.notifyDataSetChanged();
        selectedTouchIndex = dot;
        applyTouchEffect(effect);
        // The hint is shown only for real effects, not for the "none" entry at index 0.
        if (dot > 0) {
            // Swipe hint
            maybeShowSwipeHint();
        }
    };

    /**
     * Any touch on the renderer while the hint plays stops it early. In that case the timer is
     * disposed and the hint is not marked complete, so it can show again later.
     */
    private final Consumer<MotionEvent> touchEventConsumer = (event) -> {
        if (swipeHintAnimation != null && swipeHintAnimation.isRunning()) {
            stopSwipeHint();
        }
    };

    private final Consumer<Throwable> errorConsumer =
            (throwable) -> Log.e(TAG, "throwableConsumer", throwable);

    /**
     * Takes the dialog's choice and copies it onto the three switches, which runs their listeners.
     * It then either starts billing for the paid parts or, when nothing needs paying, closes the
     * dialog and applies.
     */
    private final Consumer<WallpaperFeaturesPurchaseDialog.PurchaseSelection> purchaseConsumer =
            (featureSelection) -> {
                switch3d.setChecked(featureSelection.threeDEnabled);
                switchTouchVfx.setChecked(featureSelection.vfxTouchEnabled);
                switchBgVfx.setChecked(featureSelection.vfxBgEnabled);
                if (billingViewModel.needsPurchase(featureSelection.threeDEnabled, featureSelection.vfxTouchEnabled)) {
                    billingViewModel.purchase(featureSelection.threeDEnabled, featureSelection.vfxTouchEnabled);
                } else {
                    dismissPurchaseDialog();
                    applyWallpaper();
                }
            };

    /**
     * Ignored once the fragment lifecycle is below CREATED. On error it shows a toast and clears
     * the download guard and spinners. On completion it replays both click consumers with the
     * pending positions. The list that started the download now finds its assets and selects the
     * effect, while the other list's pending position was set to its current pick and returns
     * early.
     */
    @NonNull
    private final Consumer<VfxDownloadState> downloadStateConsumer = (state) -> {
        Log.d(TAG, "onReceiveVfxDownloadState - state.progress "
                + state.progress + " state.success " + state.success);
        boolean isCreated = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED);
        if (!isCreated) {
            return;
        }
        Context context = requireContext();
        if (state.hasError()) {
            Toast.makeText(context, "Error downloading resources. Please try again.",
                    Toast.LENGTH_LONG).show();
            isDownloading = false;
            refreshEffectIndicators();
        }
        if (state.isComplete()) {
            isDownloading = false;
            refreshEffectIndicators();
            overlayClickConsumer.accept(pendingOverlayIndex);
            touchClickConsumer.accept(pendingTouchIndex);
        }
        if (state.isInProgress() && state.progress > 0) {
            long elapsedTime = System.currentTimeMillis() - lastProgressTime;
            if (elapsedTime > 2500L) {
                lastProgressTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Marks a whole-feature unlock before the dialog opens, so dialog and ad results know what to
     * unlock.
     */
    private void requestUnlockWithVideo() {
        pendingUnlock = true;
        showUnlockDialog();
    }

    /**
     * Handles both kinds of unlock, and both may run in one call. A pending single effect is
     * unlocked, logged and cleared. A pending whole-feature unlock saves the full grant, updates
     * the 3D and touch labels and applies the wallpaper.
     */
    private void handleRewardUnlocked() {
        if (StringUtils.isNotEmpty(selectedTitle)) {
            onRewardedVideoCompleted(selectedTitle);
            analytics.logVfxUnlocked(selectedTitle);
            selectedTitle = null;
        }
        if (pendingUnlock) {
            pendingUnlock = false;
            ThemeSettings.setPremiumFeaturesGrantFull(requireContext(), true);
            featureUnlocked = true;
            rewardIcon3d.setVisibility(View.GONE);
            rewardIconTouchVfx.setVisibility(View.GONE);
            price3d.setText(R.string.feature_unlocked);
            priceTouchVfx.setText(R.string.feature_unlocked);
            applyWallpaper();
        }
    }

    /**
     * Does nothing if the hint is already running or the view has no background after loading. The
     * hint plays for five times the duration from AnimationHelper; for example, 1200 gives a 6000
     * ms delay. The timer waits on a computation thread and then hands off to the main thread,
     * which stops the hint and saves that it has been shown.
     */
    @SuppressLint("CheckResult")
    private void playSwipeHintAnimation() {
        /* Abort */
        if (swipeHintAnimation != null && swipeHintAnimation.isRunning()) {
            return;
        }

        /* Show the animation */
        Context context = requireContext();
        ImageUtils.loadAnimation(context, swipeHintView, "animation_swipe_hint");
        swipeHintAnimation = (AnimationDrawable) swipeHintView.getBackground();
        if (swipeHintAnimation == null) {
            return;
        }
        swipeHintView.setVisibility(View.VISIBLE);
        swipeHintBg.setVisibility(View.VISIBLE);
        int duration = AnimationHelper.getDuration(swipeHintAnimation) * 5;
        swipeHintAnimation.start();

        /* Stop the animation and hide */
        swipeHintDisposable = Completable.complete()
                .delay(duration, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    stopSwipeHint();
                    ThemeSettings.setVfxTouchHintComplete(context, true);
                }, (e) -> {
                    Log.e(TAG, "playSwipeHintAnimation", e);
                    stopSwipeHint();
                });
    }

    /**
     * Builds new item lists with one item per effect in the same order. Selection comes from the
     * restored indices and lock state from VfxLockManager. Because the lists are new objects, the
     * adapters keep showing the old ones until setItems is called.
     */
    private void buildEffectItems() {
        Context context = requireContext();
        overlayItems = new ArrayList<>();
        int index = -1;
        for (VfxServerEffect effect : overlayEffects) {
            index++;
            EffectItem fx = new EffectItem();
            fx.selected = (selectedOverlayIndex == index);
            fx.locked = (VfxLockManager.isVfxLocked(context, effect));
            fx.iconUrl = (effect.getVfxIconUrl());
            fx.none = (effect.isNone());
            overlayItems.add(fx);
        }
        touchItems = new ArrayList<>();
        index = -1;
        for (VfxServerEffect effect : touchEffects) {
            index++;
            EffectItem fx = new EffectItem();
            fx.selected = (selectedTouchIndex == index);
            fx.locked = (VfxLockManager.isVfxLocked(context, effect));
            fx.iconUrl = (effect.getVfxIconUrl());
            fx.none = (effect.isNone());
            touchItems.add(fx);
        }
    }

    /**
     * Skips writing until both lists hold entries, which is only true after a config arrives. It
     * writes the overlay title to videoPath and the touch title to audioPath in the per-package
     * file.
     */
    private void saveSelection() {
        if (overlayEffects.isEmpty() || touchEffects.isEmpty()) return;
        VfxServerEffect overlay = overlayEffects.get(selectedOverlayIndex);
        VfxServerEffect touch = touchEffects.get(selectedTouchIndex);
        VfxConfig config = new VfxConfig();
        config.videoPath = overlay.getTitle();
        config.audioPath = touch.getTitle();
        config.save(getThemeFilePath());
    }

    /**
     * A null config hides the sheet. Otherwise both lists get a "none" entry at index 0 unless one
     * is already there; for example, [A, B] becomes [none, A, B] while [none, A] stays as it is.
     * Then the saved picks are restored, the items are rebuilt and both adapters get them, in that
     * order, because the items read the restored indices.
     */
    @NonNull
    private final Observer<VfxServerConfig> configObserver = (config) -> {
        if (config == null) {
            hideFeatures();
            return;
        }
        updateRendererVisibility();
        overlayEffects = config.getOverlayVfxEffects();
        if (overlayEffects.isEmpty() || !overlayEffects.get(0).isNone()) {
            overlayEffects.add(0, VfxServerEffect.NONE());
        }
        touchEffects = config.getTouchVfxEffects();
        if (touchEffects.isEmpty() || !touchEffects.get(0).isNone()) {
            touchEffects.add(0, VfxServerEffect.NONE());
        }
        restoreSelection();
        buildEffectItems();
        overlayAdapter.setItems(overlayItems);
        touchAdapter.setItems(touchItems);
    };

    /**
     * Only records that a reward was earned. The unlock itself runs on the next onResume.
     */
    @NonNull
    private final Observer<com.google.android.gms.ads.rewarded.RewardItem> rewardListener = (reward) -> {
        rewardedFlag = true;
    };

    /**
     * READY closes the unlock dialog and shows the ad over the activity. ERROR closes it and opens
     * UnlockVideoUnavailableDialog instead. Other statuses are ignored.
     */
    @NonNull
    private final Observer<AdStatus> adStatusObserver = (status) -> {
        if (!pendingUnlock && StringUtils.isEmpty(selectedTitle)) return; // replayed status, nothing requested
        switch (status) {
            case READY:
                dismissUnlockDialog();
                adManager.show(getActivity());
                break;
            case ERROR:
                dismissUnlockDialog();
                new UnlockVideoUnavailableDialog().show(getChildFragmentManager(), "UnlockVideoUnavailableDialog");
                break;
            default:
                break;
        }
    };

    /**
     * A positive answer starts loading the ad, which adStatusObserver then shows once the status
     * is READY. Any other answer cancels both kinds of pending unlock.
     */
    private final Consumer<SimpleDialog.Result> dialogResultConsumer = (result) -> {
        if (SimpleDialog.Result.BUTTON_POSITIVE.equals(result)) {
            adManager.loadAd();
        } else {
            pendingUnlock = false;
            selectedTitle = null;
        }
    };

    /**
     * Sends a touch effect to the libgdx-tag renderer after running pending transactions, so a
     * renderer committed just before can be found.
     */
    private void loadTouchParticle(VfxEffect effect) {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.executePendingTransactions();
        Fragment fragment = fragmentManager.findFragmentByTag(
                "LibgdxNestableFragment");
        if ((fragment instanceof VfxPreviewView)) {
            ((VfxPreviewView) fragment)
                    .loadTouchParticle(effect);
        }
    }

    /**
     * Saves the touch-effect preview toggle. If the Unity-tag renderer implements
     * WallpaperPreviewToggles, the change is passed to it at once; pending transactions run first
     * so a renderer committed just before can be found.
     */
    private void onTouchVfxChanged(boolean isChecked) {
        ThemeSettings.setUnityWallpaperPreviewVfxTouchEnabled(getContext(), isChecked);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.executePendingTransactions();
        Fragment fragment = fragmentManager.findFragmentByTag(
                "UnityPlayerFragment");
        if ((fragment instanceof WallpaperPreviewToggles)) {
            WallpaperPreviewToggles previewFragment =
                    (WallpaperPreviewToggles) fragment;
            previewFragment.setTouchVfxEnabled(isChecked);
        }
    }

    /**
     * Same pattern as onTouchVfxChanged, for the background-effect toggle.
     */
    private void onBgVfxChanged(boolean isChecked) {
        ThemeSettings.setUnityWallpaperPreviewVfxBgEnabled(getContext(), isChecked);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.executePendingTransactions();
        Fragment fragment = fragmentManager.findFragmentByTag(
                "UnityPlayerFragment");
        if ((fragment instanceof WallpaperPreviewToggles)) {
            WallpaperPreviewToggles previewFragment =
                    (WallpaperPreviewToggles) fragment;
            previewFragment.setBackgroundVfxEnabled(isChecked);
        }
    }

    /**
     * Same pattern as onTouchVfxChanged, for the 3D toggle.
     */
    private void onSwitch3dChanged(boolean isChecked) {
        ThemeSettings.setUnityWallpaperPreview3dEnabled(getContext(), isChecked);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.executePendingTransactions();
        Fragment fragment = fragmentManager.findFragmentByTag(
                "UnityPlayerFragment");
        if ((fragment instanceof WallpaperPreviewToggles)) {
            WallpaperPreviewToggles previewFragment =
                    (WallpaperPreviewToggles) fragment;
            previewFragment.set3DModeEnabled(isChecked);
        }
    }

    /**
     * Returns any Fragment the class produces, without checking the toggle interface. The
     * interface is checked later, each time a switch changes.
     */
    @Nullable
    private static Fragment createUnityFragment(String wallpaperPkg) {
        try {
            Object instance = Class.forName("com.privolor.livewallpaper.unity.UnityPlayerFragment")
                    .newInstance();
            if (instance instanceof Fragment) {
                Fragment fragment = (Fragment) instance;
                Bundle bundle = new Bundle();
                bundle.putString(ARG_WALLPAPER_PACKAGENAME, wallpaperPkg);
                fragment.setArguments(bundle);
                return fragment;
            }
        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "createUnityPreviewFragment", e);
            CrashReporter.logException(e);
        } catch (Exception e) {
            Log.e(TAG, "createUnityPreviewFragment", e);
            CrashReporter.logException(e);
        }
        return null;
    }

    /**
     * Disposing the timer keeps it from firing later and marking the hint as complete. Callers
     * reach this only after swipeHintAnimation has been set.
     */
    private void stopSwipeHint() {
        swipeHintAnimation.stop();
        swipeHintView.setVisibility(View.GONE);
        swipeHintBg.setVisibility(View.GONE);
        if (swipeHintDisposable != null && !swipeHintDisposable.isDisposed()) {
            swipeHintDisposable.dispose();
        }
    }

    private void showUnlockVideo() {
        showUnlockDialog();
    }

    /**
     * Clears the spinners at both pending positions, one of which is the item whose download just
     * ended.
     */
    private void refreshEffectIndicators() {
        if (overlayAdapter != null) {
            overlayAdapter.setDownloading(pendingOverlayIndex, false);
        }
        if (touchAdapter != null) {
            touchAdapter.setDownloading(pendingTouchIndex, false);
        }
    }

    /**
     * The tag used here is the one dismissUnlockDialog looks up.
     */
    private void showUnlockDialog() {
        FragmentManager fm = getChildFragmentManager();
        UnlockWithVideoDialog.newInstance(R.string.vfx_watch_video_to_unlock, dialogResultConsumer)
                .show(fm, "UnlockWithVideoDialog");
    }

    /**
     * Closes the unlock dialog if it is showing, found by the tag set in showUnlockDialog.
     */
    private void dismissUnlockDialog() {
        FragmentManager fm = getChildFragmentManager();
        Fragment dialog = fm.findFragmentByTag("UnlockWithVideoDialog");
        if ((dialog instanceof UnlockWithVideoDialog)) {
            ((UnlockWithVideoDialog) dialog).dismiss();
        }
    }

    /**
     * Uses the tag given to the purchase dialog in onApplyClicked, and does nothing when it is not
     * showing.
     */
    private void dismissPurchaseDialog() {
        FragmentManager fm = getChildFragmentManager();
        Fragment dialog = fm.findFragmentByTag("WlpFeaturesPurchase");
        if ((dialog instanceof DialogFragment)) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    // Clears the flag on the pending items and selects them again
    private void onRewardedVideoCompleted(String vfxTitle) {
        // Unlocks by title. Then, for each list whose pending position is past the "none" entry,
        // it clears the item's lock mark and replays the click. The replay for the list that was
        // not tapped hits its current pick and returns early. Replay errors are logged so the
        // second list still runs.
        Context context = requireContext();
        VfxLockManager.unlockVfx(context, vfxTitle);
        if (pendingOverlayIndex > 0) {
            overlayItems.get(pendingOverlayIndex).locked = (false);
            overlayAdapter.notifyItemChanged(pendingOverlayIndex);
            try {
                overlayClickConsumer.accept(pendingOverlayIndex);
            } catch (Exception e) {
                Log.e(TAG, "onRewardedVideoCompleted", e);
            }
        }
        if (pendingTouchIndex > 0) {
            touchItems.get(pendingTouchIndex).locked = (false);
            touchAdapter.notifyItemChanged(pendingTouchIndex);
            try {
                touchClickConsumer.accept(pendingTouchIndex);
            } catch (Exception e) {
                Log.e(TAG, "onRewardedVideoCompleted", e);
            }
        }
    }

    /**
     * Ignores new requests while a download runs. The guard is cleared by downloadStateConsumer on
     * error or completion, or here when the stream itself fails.
     */
    @SuppressLint("CheckResult")
    private void downloadVfx(Context context, String vfxTitle, String vfxType) {
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        VfxDownloadHelper.download(context, vfxTitle, vfxType)
                .subscribe(downloadStateConsumer, (e) -> {
                    Log.e(TAG, "downloadVfxResources", e);
                    isDownloading = false;
                });
    }

    /**
     * The selection file is named after the package and lives in the "downloadedThemes/" apps
     * directory.
     */
    @NonNull
    private String getThemeFilePath() {
        Context context = requireContext();
        File dir = AppDiskManagerBase.getAppsDir(context, "downloadedThemes/");
        File file = new File(dir, packageName);
        return file.getAbsolutePath();
    }

    /**
     * Hides the whole effect sheet. It is used before a config arrives and when the config is
     * null.
     */
    private void hideFeatures() {
        bottomSheetView.setVisibility(View.GONE);
    }
}
