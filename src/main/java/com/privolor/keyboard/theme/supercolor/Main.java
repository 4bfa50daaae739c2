/*
 * Hosts the app's screens in one content container. A fresh start shows the startup ad and loads
 * the wallpaper list into WaveApp.wallpapers, then shows the carousel whether or not the load
 * succeeded. Menu items and bus events either swap screens in with a back-stack entry or open
 * dialogs. A preview of a package not yet on disk waits in pendingPreview until its download
 * dialog reports completion. The static helpers let fragments push the apply step, hand a theme to
 * the keyboard app, or open store pages, the wallpaper chooser and keyboard settings.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.privolor.keyboard.theme.supercolor.callscreen.CallerActivationFragment;
import com.privolor.keyboard.theme.supercolor.callscreen.DownloadLiveWallpaperCSADialog;
import com.privolor.keyboard.theme.supercolor.callscreen.GuideUserToPermissionsDialog;
import com.privolor.keyboard.theme.supercolor.customization.ApplyFragment;
import com.privolor.keyboard.theme.supercolor.customization.FragmentCustomization;
import com.privolor.keyboard.theme.supercolor.customization.InstallWaveDialogFragment;
import com.privolor.keyboard.theme.supercolor.customization.KeyboardsCarouselFragment;
import com.privolor.keyboard.theme.supercolor.dialog.AboutDialog;
import com.privolor.keyboard.theme.supercolor.helper.RateUsDialog;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.morethemes.FragmentMoreThemes;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataFragment;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppDetailFragment;
import com.privolor.keyboard.theme.supercolor.reward.RewardsFragment;
import com.privolor.keyboard.theme.supercolor.test.ControlPanelPremium;
import com.privolor.keyboard.theme.supercolor.wallpaper.DownloadLiveWallpaperDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.DownloadThemeDialogWithAd;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperGalleryFragment;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperHelper;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpapersCarouselFragment;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

import app.remote.ThemeService;
import event.dispatch.annotation.Subscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Launcher activity: hosts every screen of the app in {@code activity_simple_content}
 * (and overlays in {@code activity_simple_overlay}), starting with the wallpapers carousel.
 */
public class Main extends AppCompatActivity {

    private static final String TAG = "Main";

    /**
     * Subscriptions owned by this activity, cleared in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Full package name whose preview waits on the download started in onApplyPackage; cleared
     * when that download completes.
     */
    private String pendingPreview;
    /**
     * Set when the first screen could not be committed because the state was already saved;
     * onResumeFragments retries.
     */
    private boolean firstScreenPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the shown screens,
        // so neither the ad nor the load runs again.
        if (savedInstanceState == null) {
            AdsManager.getInstance(this).showStartupAd();
            disposables.add(ThemeService.loadContent(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        WaveApp.wallpapers = list;
                        showFirstScreen();
                    }, th -> {
                        Log.e(TAG, "loadContent", th);
                        // On a load error the carousel is still shown, and WaveApp.wallpapers
                        // keeps its previous value, null on a first launch.
                        showFirstScreen();
                    }));
        }
    }

    private void showFirstScreen() {
        // the content can arrive after the state is saved: the screen is then shown on return
        firstScreenPending = getSupportFragmentManager().isStateSaved();
        // A commit after the state is saved would throw, so the transaction waits; a finishing
        // activity gets no screen at all.
        if (!isFinishing() && !firstScreenPending) {
            // Replaced without a back-stack entry, so Back from the carousel leaves the activity
            // instead of showing an empty container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_simple_content, new WallpapersCarouselFragment(), "WallpapersCarouselFragment")
                    .commit();
        }
    }

    /**
     * Every screen opened this way is pushed on the back stack, so Back returns to the screen it
     * replaced.
     */
    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_simple_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs once fragments can commit again, completing a first screen that showFirstScreen
        // deferred.
        if (firstScreenPending) showFirstScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is subscribed to bus events only between onStart and onStop.
        EventBus.register(this);
    }

    @Override
    protected void onStop() {
        EventBus.unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending content load so its callbacks do not run on a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    @Subscribe
    public void onApplyPackage(OnApplyPackage event) {
        // Three cases: preview requested for a pack not on disk, preview of a pack already on
        // disk, or apply directly without a preview.
        if (event.isShowPreviewScreen() && !AppDiskManager.appResourcesExist(this, event.getPackageName(), null)) {
            // not on disk yet (a won reward): downloaded first, previewed once it is there
            pendingPreview = event.getPackageName();
            DownloadThemeDialogWithAd.newInstance(pendingPreview, false).show(getSupportFragmentManager(), "DownloadThemeDialogWithAd");
        } else if (event.isShowPreviewScreen()) {
            showScreen(WallpaperPreviewFragment.newInstance(event.getPackageName()));
        } else {
            // Applying works on the short name, so the event's full package name is stripped
            // first.
            WallpaperHelper.applyPackage(this, PackageNameUtils.getShortnameFromFullPackageName(event.getPackageName()));
        }
    }

    @Subscribe
    public void onDownloadDismissed(DialogDissmisedEvent event) {
        // Only a completed download of the pack recorded in pendingPreview opens the preview; a
        // failed or unrelated download leaves pendingPreview as it was.
        if (event.downloadCompleted && event.packageName.equals(pendingPreview)) {
            pendingPreview = null;
            showScreen(WallpaperPreviewFragment.newInstance(event.packageName));
        }
    }

    @Subscribe
    public void onOpenMoreLiveWallpapers(OpenMoreLiveWallpapersEvent event) {
        // The dialog gets the default live-wallpaper video, addressed relative to the CDN base
        // URL.
        DownloadLiveWallpaperDialog.newInstance(true, CdnUrls.getBaseUrl(this) + "videos/defaultlivewallpaper.mp4")
                .show(getSupportFragmentManager(), "DownloadLiveWallpaperDialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Screens open through showScreen and so go on the back stack; dialogs are shown by tag
        // over the current screen; the control panel is a separate activity.
        if (id == R.id.main_menu_gallery) {
            showScreen(new WallpaperGalleryFragment());
        } else if (id == R.id.main_menu_keyboards) {
            showScreen(new KeyboardsCarouselFragment());
        } else if (id == R.id.main_menu_customization) {
            showScreen(new FragmentCustomization());
        } else if (id == R.id.main_menu_more_themes) {
            showScreen(new FragmentMoreThemes());
        } else if (id == R.id.main_menu_rewards) {
            showScreen(new RewardsFragment());
        } else if (id == R.id.main_menu_premium_app) {
            showScreen(new PremiumAppDetailFragment());
        } else if (id == R.id.main_menu_caller_themes) {
            showScreen(new CallerActivationFragment());
        } else if (id == R.id.main_menu_caller_permissions) {
            new GuideUserToPermissionsDialog().show(getSupportFragmentManager(), "GuideUserToPermissionsDialog");
        } else if (id == R.id.main_menu_caller_live_wallpaper) {
            // The base is fetched once so the video and its still image come from the same CDN
            // root.
            String cdn = CdnUrls.getBaseUrl(this);
            DownloadLiveWallpaperCSADialog.newInstance(cdn + "videos/defaultlivewallpaper.mp4", cdn + "images/defaultlivewallpaper.jpg")
                    .show(getSupportFragmentManager(), "DownloadLiveWallpaperCSADialog");
        } else if (id == R.id.main_menu_my_data) {
            showScreen(new MyDataFragment());
        } else if (id == R.id.main_menu_rate_us) {
            new RateUsDialog().show(getSupportFragmentManager(), "RateUsDialog");
        } else if (id == R.id.main_menu_about) {
            new AboutDialog(this).show();
        } else if (id == R.id.main_menu_control_panel) {
            startActivity(new Intent(this, ControlPanelPremium.class));
        } else {
            // Unknown items go to the superclass, whose result is returned; every handled item
            // returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The customization is done: the next step sets the keyboard with it. */
    public static void applyTheme(FragmentActivity activity) {
        // Same back-stack replace as showScreen, callable from any FragmentActivity whose layout
        // has the content container.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_simple_content, new ApplyFragment())
                .addToBackStack(null)
                .commit();
    }

    public static void applyKeyboard(FragmentActivity activity) {
        // Uses this app's own encoded theme name as the shortname.
        applyKeyboard(activity, ThemeUtils.getEncodedPackageName());
    }

    /** Hands the theme to the Wave keyboard, or asks to install the keyboard first. */
    public static void applyKeyboard(FragmentActivity activity, String shortname) {
        // The ad is shown before any check, so it appears even when the install dialog or the
        // settings screen follows.
        AdsManager.getInstance(activity).getNonStartupAd().showAd();
        if (!isKeyboardInstalled(activity, AppConstants.KEYBOARD_PACKAGE_NAME)) {
            new InstallWaveDialogFragment().show(activity.getSupportFragmentManager(), "InstallWaveDialogFragment");
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(AppConstants.KEYBOARD_PACKAGE_NAME);
        // If the keyboard is installed but has no launcher entry, the input method settings open
        // instead and the theme is not handed over.
        if (intent == null) {
            openKeyboardSettings(activity);
            return;
        }
        // The theme travels to the keyboard's launch activity as the "theme" string extra.
        intent.putExtra("theme", shortname);
        activity.startActivity(intent);
    }

    /** Opens the store page of a keyboard theme that is not on the device. */
    public static void openThemeDownload(Context context, String shortname) {
        // Theme packages are named under the keyboard package, e.g. shortname "neon" gives
        // KEYBOARD_PACKAGE_NAME + ".neon".
        String pkg = AppConstants.KEYBOARD_PACKAGE_NAME + "." + shortname;
        PackageNameUtils.openUrl(context, PackageNameUtils.getStoreUrl(pkg, null), "Navigation");
    }

    public static void installWaveKeyboard(Context context) {
        PackageNameUtils.openUrl(context, PackageNameUtils.getStoreUrl(AppConstants.KEYBOARD_PACKAGE_NAME, null), "Navigation");
    }

    public static void openPremiumApp(Context context) {
        PackageNameUtils.openUrl(context, PackageNameUtils.getStoreUrl(ThemeUtils.getPremiumAppName(context), null), "Navigation");
    }

    public static void openStaticWallpaperChooser(Context context) {
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null);
        // NEW_TASK lets a non-activity context start the chooser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isKeyboardInstalled(Context context, String pkg) {
        return PackageNameUtils.isAppInstalled(context, pkg);
    }

    public static void openKeyboardSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity handles the settings action, the failure is only logged and nothing
        // opens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openKeyboardSettings", e);
        }
    }
}
