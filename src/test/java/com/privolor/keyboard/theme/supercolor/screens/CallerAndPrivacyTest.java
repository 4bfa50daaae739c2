package com.privolor.keyboard.theme.supercolor.screens;

import static com.privolor.keyboard.theme.supercolor.screens.ScreensSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.callscreen.*;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataFragment;
import com.privolor.keyboard.theme.utils.AdFlags;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Caller themes (permissions before activation) and My data (privacy switches, delete). */
@RunWith(RobolectricTestRunner.class)
public class CallerAndPrivacyTest {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};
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

    private boolean callerEnabled() {
        return MultiprocessPreferences.getDefaultSharedPreferences(support.app).getBoolean("caller_theme_enabled", false);
    }

    @Test
    public void callerThemesAskForPermissionsAndStayOffWhenDenied() {
        ShadowSettings.setCanDrawOverlays(false);
        CallerActivationFragment f = support.open(R.id.main_menu_caller_themes, CallerActivationFragment.class);
        assertTrue(f.getChildFragmentManager().findFragmentById(R.id.caller_activation_promo_video_preview) instanceof ExoPlayerFragment);
        f.getView().findViewById(R.id.caller_activation_next).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(support.main).getNextStartedActivity().getAction());

        // back from the settings with the overlay allowed: runtime permissions asked
        ShadowSettings.setCanDrawOverlays(true);
        support.controller.pause().resume();
        assertArrayEquals(PERMISSIONS, shadowOf(support.main).getLastRequestedPermission().requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        f.onRequestPermissionsResult(1337, PERMISSIONS, new int[]{denied, denied, denied});
        idle();
        assertFalse(callerEnabled());
        assertFalse(f.isAdded());
    }

    @Test
    public void callerThemesActivateWhenPermissionsAreGranted() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(support.app).grantPermissions(PERMISSIONS);
        CallerActivationFragment f = support.open(R.id.main_menu_caller_themes, CallerActivationFragment.class);
        f.getView().findViewById(R.id.caller_activation_next).performClick();
        assertTrue(callerEnabled());
        assertEquals("neonlinescallscreen", MultiprocessPreferences.getDefaultSharedPreferences(support.app)
                .getString("caller_selected_theme", null));
    }

    private AlertDialog toggle(Switch s) {
        s.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void myDataSwitchesTrackingAndPersonalisedAdsAndDeletesAfterConfirming() {
        MyDataFragment f = support.open(R.id.main_menu_my_data, MyDataFragment.class);
        Switch tracking = f.getView().findViewById(R.id.stop_tracking_switch);
        Switch ads = f.getView().findViewById(R.id.disable_personalized_ads_switch);

        toggle(tracking).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AdFlags.isTrackingEnabled(support.app));
        tracking.performClick();
        assertTrue(AdFlags.isTrackingEnabled(support.app));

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

        AdFlags.disableTracking(support.app);
        f.getView().findViewById(R.id.delete_data).performClick();
        assertTrue(AdFlags.isRestrictedDataProcessing(support.app));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AdFlags.isTrackingEnabled(support.app) && AdFlags.hasPersonalizedAdsConsent(support.app));
        assertEquals(support.app.getString(R.string.delete_data_completed), ShadowToast.getTextOfLatestToast());
    }
}
