/*
 * Checks caller themes and the My data privacy screen on the main activity launched by
 * ScreensSupport, which also serves content from a local server at support.base. Caller themes
 * first need the overlay permission and then three runtime permissions, and switch on only when
 * all are granted. The chosen theme's preview video is then loaded from that server. The menu also
 * opens a permissions guide leading to the app's settings page, and a live wallpaper dialog whose
 * button starts an external URL. My data switches tracking and personalised ads in AdFlags through
 * confirm dialogs, and deleting data resets both after confirmation.
 */
package com.privolor.keyboard.theme.supercolor.screens;

import static com.privolor.keyboard.theme.supercolor.screens.ScreensSupport.idle;
import static com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.exoplayer2.ui.PlayerView;
import com.privolor.keyboard.theme.supercolor.callscreen.*;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataFragment;
import com.privolor.keyboard.theme.utils.AdFlags;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.net.HttpURLConnection;
import java.net.URL;

/** Caller themes (permissions before activation) and My data (privacy switches, delete). */
@RunWith(RobolectricTestRunner.class)
public class CallerAndPrivacyTest {

    /**
     * The three runtime permissions in the order the fragment requests them; the request is
     * compared as an array, so the order matters.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};
    /**
     * Launched for each test in setUp and closed in tearDown.
     */
    private ScreensSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ScreensSupport();
        support.launch();
    }

    @After
    public void tearDown() {
        support.close();
    }

    /**
     * Caller activation flag as kept in the default multiprocess store.
     */
    private boolean callerEnabled() {
        return MultiprocessPreferences.getDefaultSharedPreferences(support.app).getBoolean("caller_theme_enabled", false);
    }

    @Test
    public void callerThemesAskForPermissionsAndStayOffWhenDenied() {
        // Overlay drawing is refused first, so Next sends the user to the overlay permission
        // settings instead of asking for runtime permissions.
        ShadowSettings.setCanDrawOverlays(false);
        CallerActivationFragment f = support.open(R.id.main_menu_caller_themes, CallerActivationFragment.class);
        // The activation screen shows its promo video through a child ExoPlayerFragment.
        assertTrue(f.getChildFragmentManager().findFragmentById(R.id.caller_activation_promo_video_preview) instanceof ExoPlayerFragment);
        f.getView().findViewById(R.id.caller_activation_next).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(support.main).getNextStartedActivity().getAction());

        // back from the settings with the overlay allowed: runtime permissions asked
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming the activity replays the return from settings; with overlays now
        // allowed, resume requests the runtime permissions.
        support.controller.pause().resume();
        assertArrayEquals(PERMISSIONS, shadowOf(support.main).getLastRequestedPermission().requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        // With all three denied, the caller theme stays off and the fragment removes itself.
        f.onRequestPermissionsResult(1337, PERMISSIONS, new int[]{denied, denied, denied});
        idle();
        assertFalse(callerEnabled());
        assertFalse(f.isAdded());
    }

    private static String videoUrl(Fragment parent, int frame) {
        // Reads the media URI playing in the ExoPlayerFragment inside the given frame, taking the
        // PlayerView as the first child of the fragment's view.
        ExoPlayerFragment player = (ExoPlayerFragment) parent.getChildFragmentManager().findFragmentById(frame);
        PlayerView view = (PlayerView) ((ViewGroup) player.getView()).getChildAt(0);
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void callerThemesActivateWhenPermissionsAreGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays and every runtime permission already granted, Next enables caller themes
        // at once and stores the default theme.
        shadowOf(support.app).grantPermissions(PERMISSIONS);
        CallerActivationFragment f = support.open(R.id.main_menu_caller_themes, CallerActivationFragment.class);
        f.getView().findViewById(R.id.caller_activation_next).performClick();
        assertTrue(callerEnabled());
        assertEquals("neonlinescallscreen", MultiprocessPreferences.getDefaultSharedPreferences(support.app)
                .getString("caller_selected_theme", null));
        // the activated theme's video, served by the content server
        idle();
        // Reopened so the preview reflects the activated theme; its video URL is built under the
        // server base, and the server answers it with 200.
        f = support.open(R.id.main_menu_caller_themes, CallerActivationFragment.class);
        String video = videoUrl(f, R.id.caller_activation_promo_video_preview);
        assertEquals(support.base + "livewallpaper/callerthemes/neonlinescallscreen.mp4", video);
        assertEquals(200, ((HttpURLConnection) new URL(video).openConnection()).getResponseCode());
    }

    @Test
    public void menuOpensThePermissionsGuideAndTheLiveWallpaperDialog() {
        // The guide's positive button opens this app's details page in system settings.
        shadowOf(support.main).clickMenuItem(R.id.main_menu_caller_permissions);
        GuideUserToPermissionsDialog guide = waitFor(() -> (GuideUserToPermissionsDialog) support.main
                .getSupportFragmentManager().findFragmentByTag("GuideUserToPermissionsDialog"));
        assertEquals(support.app.getString(R.string.caller_stats_unlock_text),
                ((TextView) guide.getView().findViewById(R.id.txtTitle)).getText().toString());
        guide.getView().findViewById(R.id.btnPositive).performClick();
        Intent settings = shadowOf(support.main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + support.app.getPackageName(), settings.getDataString());

        shadowOf(support.main).clickMenuItem(R.id.main_menu_caller_live_wallpaper);
        DownloadLiveWallpaperCSADialog csa = waitFor(() -> (DownloadLiveWallpaperCSADialog) support.main
                .getSupportFragmentManager().findFragmentByTag("DownloadLiveWallpaperCSADialog"));
        idle();
        assertEquals(support.base + "videos/defaultlivewallpaper.mp4", videoUrl(csa, R.id.dialog_download_csa_video_frame));
        // Drops any URL already started, so the next read is the one from the button tap.
        support.nextStartedUrl();
        csa.getView().findViewById(R.id.dialog_download_lw_cta).performClick();
        assertTrue(support.nextStartedUrl().endsWith("id=com.privolor.livewallpaper"));
    }

    /**
     * Clicks the switch and returns the confirm dialog that the click showed.
     */
    private AlertDialog toggle(Switch s) {
        s.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void myDataSwitchesTrackingAndPersonalisedAdsAndDeletesAfterConfirming() {
        MyDataFragment f = support.open(R.id.main_menu_my_data, MyDataFragment.class);
        Switch tracking = f.getView().findViewById(R.id.stop_tracking_switch);
        Switch ads = f.getView().findViewById(R.id.disable_personalized_ads_switch);

        // Turning tracking off needs confirmation, while turning it back on applies at once with
        // no dialog.
        toggle(tracking).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AdFlags.isTrackingEnabled(support.app));
        tracking.performClick();
        assertTrue(AdFlags.isTrackingEnabled(support.app));

        // For personalised ads, both No and cancel leave the switch off and consent kept; only Yes
        // turns the switch on and removes consent.
        AlertDialog dialog = toggle(ads);
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ads.isChecked());
        toggle(ads).cancel();
        idle();
        assertFalse(ads.isChecked());
        assertTrue(AdFlags.hasPersonalizedAdsConsent(support.app));
        toggle(ads).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ads.isChecked());
        assertFalse(AdFlags.hasPersonalizedAdsConsent(support.app));

        // With tracking off, the delete tap first sets restricted data processing. Confirming then
        // restores tracking and consent and shows the completed toast.
        AdFlags.disableTracking(support.app);
        f.getView().findViewById(R.id.delete_data).performClick();
        assertTrue(AdFlags.isRestrictedDataProcessing(support.app));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AdFlags.isTrackingEnabled(support.app) && AdFlags.hasPersonalizedAdsConsent(support.app));
        assertEquals(support.app.getString(R.string.delete_data_completed), ShadowToast.getTextOfLatestToast());
    }
}
