/*
 * Walks the user through turning on the call-screen theme while a promo video plays in a child
 * player fragment. A click on next or try again checks overlay permission first, then the other
 * required permissions, and finally enables a default theme. Before overlay settings open,
 * overlayPermissionState is set to true, and onResume reads that flag to resume the flow after the
 * user returns. Runtime permission results arrive in onRequestPermissionsResult. Both exits remove
 * this fragment and pop the whole back stack. Each step logs an analytics event under one event
 * name, with an "action" parameter that tells the steps apart.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.StringUtils;

public class CallerActivationFragment extends BaseFragment {

    /**
     * Set to true just before the overlay settings screen opens; onResume treats true as a return
     * from settings and resets it to false, so that check runs once per trip.
     */
    private MutableLiveData<Boolean> overlayPermissionState;
    private FirebaseAnalytics analytics;
    /**
     * bottomInfo shows by default; bottomWarning replaces it only after the user returns from
     * overlay settings without granting the permission.
     */
    private ViewGroup bottomInfo, bottomWarning;

    @Override
    public int getLayoutId() {
        return R.layout.caller_activation_fragment;
    }

    /**
     * Called from onViewCreated, so these fields exist before onResume reads them. Next and try
     * again share one listener, so a retry reruns the full permission check.
     */
    private void setupViews(View root) {
        overlayPermissionState = new MutableLiveData<>();
        overlayPermissionState.setValue(false);
        bottomInfo = root.findViewById(R.id.caller_activation_bottom_info);
        bottomInfo.setVisibility(View.VISIBLE);
        bottomWarning = root.findViewById(R.id.caller_activation_bottom_warning);
        bottomWarning.setVisibility(View.GONE);
        root.findViewById(R.id.caller_activation_next).setOnClickListener(onActivateClick);
        root.findViewById(R.id.caller_activation_try_again).setOnClickListener(onActivateClick);
        root.findViewById(R.id.caller_activation_later).setOnClickListener(v -> continueToMainScreen());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        sendFirebaseEvent("Caller_Activation_Deeplink", "activation_dl_show");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on first creation; on recreation the child fragment manager restores the existing
        // player fragment, so it is not replaced again.
        if (savedInstanceState == null) {
            String promoVideoUrl = CdnUrls.getLivewallpaperUrl(getContext()) + "videos/callerthemespromo.mp4";
            String themeName = CallerThemePrefs.getSelectedTheme(getContext());
            // A stored theme name swaps the generic promo for that theme's clip, e.g. theme "x"
            // gives base + "callerthemes/x.mp4".
            if (StringUtils.isNotEmpty(themeName)) {
                promoVideoUrl = CdnUrls.getLivewallpaperUrl(getContext()) + "callerthemes/" + themeName + ".mp4";
            }
            Fragment fragment = ExoPlayerFragment.newInstance(promoVideoUrl, "phone_movie_preview", 0.4861111F, -1);
            FragmentTransaction ftx = getChildFragmentManager().beginTransaction();
            ftx.replace(R.id.caller_activation_promo_video_preview, fragment, "ExoPlayerFragment");
            ftx.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Indexes permissions with the grantResults index, so both arrays are expected to be the
        // same length; each pair logs one accepted or denied event naming the permission.
        for (int i = 0; i < grantResults.length; i++) {
            String permission = permissions[i];
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            String action = granted ? "permission_accepted" : "permission_denied";
            sendPermissionEvent("Caller_Activation_Deeplink", action, permission);
        }
        // Decides from the current permission state rather than from grantResults, so any
        // permission still missing ends in continueToMainScreen.
        if (CallerPermissions.hasRequiredPermissions(getContext())) {
            activateDefaultCallerTheme();
        } else {
            continueToMainScreen();
        }
    }

    private final View.OnClickListener onActivateClick = v -> {
        sendFirebaseEvent("Caller_Activation_Deeplink", "activation_dl_click_ok");
        Context context = getContext();
        // Clears the pending flag before any check, so it stays cleared even if the user abandons
        // the settings screen.
        CallerThemePrefs.setActivationPending(getContext(), false);
        if (!CallerPermissions.hasOverlayPermission(context)) {
            // Must be set before the settings activity starts so the onResume that follows the
            // return sees it.
            overlayPermissionState.setValue(true);
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, 9797);
            CallerPermissions.onOverlaySettingsOpened(getContext());
        } else if (!CallerPermissions.hasRequiredPermissions(context)) {
            // Reached only when overlay permission is already held; the result returns through
            // onRequestPermissionsResult.
            CallerPermissions.requestPermissions(this, 1337);
        } else {
            activateDefaultCallerTheme();
        }
    };

    /**
     * Turns the caller theme on and overwrites any earlier selection with "neonlinescallscreen",
     * then leaves exactly as continueToMainScreen does.
     */
    private void activateDefaultCallerTheme() {
        sendFirebaseEvent("Caller_Activation_Deeplink", "activation_dl_activated");
        CallerThemePrefs.setCallerThemeEnabled(getContext(), true);
        CallerThemePrefs.setSelectedTheme(getContext(), "neonlinescallscreen");
        CallerThemePrefs.setThemeActivated(getContext(), true);
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack. Any
            // exception from the transaction or the pop is logged and swallowed.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.e("CallerActivation", "activateDefaultCallerTheme", e);
        }
    }

    private void continueToMainScreen() {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.e("CallerActivation", "continueToMainScreen", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // coming back from phone settings
        if (isWaitingForOverlay()) {
            overlayPermissionState.setValue(false);
            if (CallerPermissions.hasOverlayPermission(getContext())) {
                if (!CallerPermissions.hasRequiredPermissions(getContext())) {
                    CallerPermissions.requestPermissions(this, 1337);
                } else {
                    activateDefaultCallerTheme();
                }
            } else {
                // Overlay still denied: the warning panel shows, and its try-again button reruns
                // onActivateClick.
                bottomInfo.setVisibility(View.GONE);
                bottomWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isWaitingForOverlay() {
        // Null checks come before the unboxing, so a missing LiveData or an unset value both read
        // as false.
        return overlayPermissionState != null && overlayPermissionState.getValue() != null && overlayPermissionState.getValue();
    }

    /**
     * Analytics failures are logged and never interrupt the activation flow.
     */
    private void sendFirebaseEvent(String eventName, String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            getAnalytics(getContext()).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("CallerActivation", "sendFirebaseEvent", e);
        }
    }

    private void sendPermissionEvent(String eventName, String action, String permission) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("permission", permission);
            getAnalytics(getContext()).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("CallerActivation", "sendFirebaseEvent", e);
            // Unlike sendFirebaseEvent, failures here are also sent to CrashReporter.
            CrashReporter.logException(e);
        }
    }

    private FirebaseAnalytics getAnalytics(Context context) {
        // Created lazily on first use and reused after that.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
