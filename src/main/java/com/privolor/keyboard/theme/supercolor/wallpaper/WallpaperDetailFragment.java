/*
 * Shows one wallpaper's portrait preview and an action button. When the pack's files are on disk,
 * the button posts an apply event that asks for the preview screen; otherwise it opens the
 * download dialog. The short name and preview path travel in the fragment arguments, and the full
 * package name is rebuilt from them. The fragment listens on the EventBus only while resumed, and
 * it refreshes the button label on resume and whenever a download dialog closes.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.squareup.picasso.Picasso;

import event.dispatch.annotation.Subscribe;

/** One live wallpaper of the gallery: its preview, and Apply (preview screen) or Download. */
public class WallpaperDetailFragment extends Fragment {

    private static final String TAG = "WallpaperDetail";
    private TextView actionButton;

    /**
     * Only shortname and preview_por are kept; no other AppAttrib field reaches the fragment.
     */
    public static WallpaperDetailFragment newInstance(AppAttrib app) {
        Bundle args = new Bundle();
        args.putString("shortname", app.shortname);
        args.putString("preview_por", app.preview_por);
        WallpaperDetailFragment fragment = new WallpaperDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String getPackageName() {
        return "com.privolor.livewallpaper." + requireArguments().getString("shortname");
    }

    /**
     * True when the pack folder named after the full package name holds at least one file.
     */
    private boolean isDownloaded() {
        return AppDiskManager.appResourcesExist(requireContext(), getPackageName(), requireArguments().getString("shortname"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView preview = view.findViewById(R.id.wallpaper_detail_preview);
        Picasso.get().load(CdnUrls.getBaseUrl(getContext()) + "images/" + requireArguments().getString("preview_por")).into(preview);
        actionButton = view.findViewById(R.id.wallpaper_detail_action);
        actionButton.setOnClickListener(v -> {
            // The check runs at click time, so a pack downloaded since the label was set is
            // applied rather than downloaded again.
            if (isDownloaded()) {
                EventBus.getDefault().post(OnApplyPackage.newBuilder().packageName(getPackageName()).showPreviewScreen(true).build());
            } else {
                DownloadThemeDialogWithAd.newInstance(getPackageName(), false).show(getParentFragmentManager(), TAG);
            }
        });
    }

    @Subscribe
    public void onDownloadEvent(DialogDissmisedEvent event) {
        updateActionButton();
    }

    private void updateActionButton() {
        actionButton.setText(isDownloaded() ? R.string.apply : R.string.download_livewallpaper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired, and the label
        // refresh picks up downloads that finished while paused.
        EventBus.register(this);
        updateActionButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }
}
