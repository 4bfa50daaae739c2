/*
 * A dialog that promotes installing the live wallpaper app. It plays a preview video in a child
 * ExoPlayerFragment, using the URL and preview type passed through newInstance arguments. The
 * store badge and the call-to-action button share one handler. That handler logs an analytics
 * event and opens the store page only when the package is not yet installed. The analytics
 * instance is created in onCreate, before any view or click exists.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

public class DownloadLiveWallpaperCSADialog extends DialogFragment {

    private FirebaseAnalytics analytics;

    /**
     * Keys must match those read in onViewCreated; the preview type is stored under the
     * "arg_image_url" key.
     */
    public static DownloadLiveWallpaperCSADialog newInstance(String movieUrl, String previewImageType) {
        Bundle args = new Bundle();
        args.putString("arg_movie_url", movieUrl);
        args.putString("arg_image_url", previewImageType);
        DownloadLiveWallpaperCSADialog fragment = new DownloadLiveWallpaperCSADialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only when shown as a dialog; embedded as a plain fragment there is no dialog window to
        // style.
        if (getShowsDialog()) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View root = inflater.inflate(R.layout.dialog_download_csa, container, false);
        root.findViewById(R.id.dialog_download_lw_google_play_badge).setOnClickListener(onActionClick);
        root.findViewById(R.id.dialog_download_lw_cta).setOnClickListener(onActionClick);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Relies on arguments set by newInstance; a dialog created without them has no bundle
        // here.
        Fragment fragment = ExoPlayerFragment.newInstance(args.getString("arg_movie_url"), args.getString("arg_image_url"));
        FragmentTransaction ftx = getChildFragmentManager().beginTransaction();
        ftx.replace(R.id.dialog_download_csa_video_frame, fragment, "ExoPlayerFragment");
        ftx.commit();
    }

    private final View.OnClickListener onActionClick = v -> onInstallClicked();

    private void onInstallClicked() {
        Context context = getContext();
        SharedPreferences myPrefsFile = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle bundle = new Bundle();
        bundle.putString("action", "click_get_it");
        // Label comes from default shared preferences; "none" is sent when "install_lw_location"
        // was never written.
        bundle.putString("label", myPrefsFile.getString("install_lw_location", "none"));
        analytics.logEvent("install_wave_lw_dialog", bundle);
        boolean isInstalled = PackageNameUtils.isAppInstalled(context, AppConstants.LIVE_WALLPAPER_PACKAGE);
        // When the app is already installed, a click only logs the event and leaves the dialog
        // open.
        if (!isInstalled) {
            PackageNameUtils.openUrl(context, PackageNameUtils.getStoreUrl(AppConstants.LIVE_WALLPAPER_PACKAGE, null),
                    "Navigation");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so onInstallClicked, which runs only after the view exists, can use it.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }
}
