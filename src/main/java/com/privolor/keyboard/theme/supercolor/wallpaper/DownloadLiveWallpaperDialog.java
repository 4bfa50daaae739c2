/*
 * Shows a dialog that promotes a separate live wallpaper app with a video preview. It has two tap
 * targets that log an analytics event and lead to the app's store page. newInstance packs the
 * video URL into the fragment arguments. onCreate obtains the analytics instance that openStore
 * later needs. onCreateView inflates the layout and wires both targets to one listener, and
 * onViewCreated places a video player fragment into the preview frame.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

public class DownloadLiveWallpaperDialog extends DialogFragment {
    private FirebaseAnalytics analytics;
    /**
     * One listener is shared by the store badge and the call-to-action button, so both log the
     * same event and take the same path.
     */
    private final View.OnClickListener clickListener = view -> openStore();

    public static DownloadLiveWallpaperDialog newInstance(boolean hasVideoPreview, String videoUrl) {
        Bundle args = new Bundle();
        args.putBoolean("arg_has_video_preview", hasVideoPreview);
        args.putString("arg_movie_uri", videoUrl);
        DownloadLiveWallpaperDialog fragment = new DownloadLiveWallpaperDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs "click_get_it" labelled with the stored "install_lw_location" preference, or "none" if
     * it was never saved. It then opens the store URL only when the package is not installed, so
     * for an installed app the tap just logs.
     */
    private void openStore() {
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle bundle = new Bundle();
        bundle.putString("action", "click_get_it");
        bundle.putString("label", prefs.getString("install_lw_location", "none"));
        analytics.logEvent("install_wave_lw_dialog", bundle);
        if (!PackageNameUtils.isAppInstalled(context, AppConstants.LIVE_WALLPAPER_PACKAGE)){
            PackageNameUtils.openUrl(context, PackageNameUtils.getStoreUrl(AppConstants.LIVE_WALLPAPER_PACKAGE, null), "Navigation");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Set here, before any view exists, because openStore uses analytics without a null check.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the fragment is embedded rather than shown as a dialog, getShowsDialog is false and
        // there is no dialog window to adjust. The transparent background lets the layout's own
        // shape show through.
        if (getShowsDialog()) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // attachToRoot is false because DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_download_lw, container, false);

        View linkGooglePlayButton = view.findViewById(R.id.dialog_download_lw_google_play_badge);
        linkGooglePlayButton.setOnClickListener(clickListener);

        View ctaButton = view.findViewById(R.id.dialog_download_lw_cta);
        ctaButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String videoUrl = getArguments().getString("arg_movie_uri");

        // The still image is a fixed path under the CDN base URL and is handed to the player
        // together with the video URL taken from the arguments.
        String previewImageUrl = CdnUrls.getBaseUrl(getContext()) + "images/defaultlivewallpaper.jpg";
        ExoPlayerFragment fragment = ExoPlayerFragment.newInstance(videoUrl, previewImageUrl);

        // The child fragment manager ties the player's lifecycle to this dialog. replace means a
        // recreated view swaps in a new player instead of stacking a second one in the frame.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.dialog_download_lw_video_frame, fragment, "ExoPlayerFragment");
        ft.commit();
    }
}
