/*
 * Runs a wallpaper screen that previews one live wallpaper and offers related ones. onViewCreated
 * reads the saved config to pick the paired live wallpaper name and its preview video, then either
 * loops that video from the CDN or shows a static thumbnail, and fills a horizontal list of more
 * wallpapers whose clicks open a detail fragment. The apply button applies the paired package if
 * its resources are on disk, opens a download dialog if not, or, with no pairing, opens keyboard
 * settings or the more-wallpapers flow. A native ad arrives through an activity-scoped view model,
 * and event bus registration lasts from onResume to onPause so dialog dismissals can refresh the
 * apply label.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdsViewModel;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;

import event.dispatch.annotation.Subscribe;

import java.util.List;

public class WallpaperGalleryFragment extends BaseFragment {

	private static final String LOG_TAG = "WallpaperGallery";

	private RecyclerView wallpaperList;
	private WallpaperGalleryAdapter adapter;
	/**
	 * Short name of the paired live wallpaper; it stays null when the config has no pairing, which
	 * every apply path checks first.
	 */
	private String pairedLwName;
	private List<AppAttrib> moreWallpapers;
	private FirebaseAnalytics analytics;
	private NativeAdPresenter nativeAdInflater;

	private WallpaperAdViewModel wallpaperViewModel;
	private ImageView thumbnailView;
	private View loadingView;
	private View blackVideoCover;
	private VideoView videoView;
	private TextView applyLwButton;
	private ViewGroup nativeAdContainer;
	/**
	 * Set in onViewCreated before setUpVideoView reads it: the default preview file, or
	 * "<shortname>.mp4" when a pairing exists.
	 */
	private String videoFileName;

	public WallpaperGalleryFragment() {

	}

	private void showThumbnail() {
		if (thumbnailView != null) {
			thumbnailView.setVisibility(View.VISIBLE);
		}
	}

	private void showVideoView() {
		if (videoView == null)
			return;
		videoView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_wallpaper_gallery;
	}

	private Uri getVideoUri() {
		// Builds the remote video address from the CDN base, for example a pairing named "ocean"
		// gives base + "videos/ocean.mp4".
		String videoUrl = CdnUrls.getBaseUrl(getContext()) + "videos/"
				+ videoFileName;
		return Uri.parse(videoUrl);
	}

	private void displayAd(NativeAd adItem) {
		Log.d(LOG_TAG, "displayAd");

		int nativeAppInstallTemplate = R.layout.admob_wallpaper_native_app_install;
		int nativeContentTemplate = R.layout.admob_wallpaper_native_content;
		// The presenter picks between the content and app-install layouts for the given ad;
		// nativeAdInflater is created at the end of onViewCreated.
		View adView = nativeAdInflater.inflateAdView(adItem, nativeContentTemplate,
				nativeAppInstallTemplate);

		// Clearing first keeps only one ad in the container when the observer fires again with a
		// new item.
		nativeAdContainer.removeAllViews();
		nativeAdContainer.addView(adView);
	}

	private void displayNative(final AdItem adItem) {
		Log.d(LOG_TAG, "displayNative");
		if (adItem.isEmpty()) {
			Log.d(LOG_TAG, "displayNative - error. Skipping.");
			return;
		}
		if (adItem.isReady()) {
			return;
		}
		// Only NativeAdItem instances are cast and shown; other ad kinds leave the container
		// unchanged.
		if (adItem.isNativeAd()) {
			NativeAdItem nativeAdItem = (NativeAdItem) adItem;
			displayAd(nativeAdItem.nativeAd);
		} else if (adItem.isUnifiedAd()) {
		}
	}

	private void hideLoadingViews() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (blackVideoCover != null) {
			blackVideoCover.setVisibility(View.GONE);
		}
	}

	private void hideThumbnail() {
		if (thumbnailView != null) {
			thumbnailView.setVisibility(View.GONE);
		}
	}

	private void hideVideoView() {
		if (videoView == null)
			return;
		videoView.setVisibility(View.GONE);
	}

	private void openMoreLiveWallpapers() {
		EventBus.getDefault().post(new OpenMoreLiveWallpapersEvent());
	}

	private void updateApplyButton() {
		// Without a pairing the label is left as the layout defines it.
		if (StringUtils.isEmpty(pairedLwName)) return;
		// The full package is the fixed live wallpaper prefix plus the short name; the same rule
		// is used by the apply click handler.
		String pkg = "com.privolor.livewallpaper." + pairedLwName;
		boolean appResourcesExist = AppDiskManager.appResourcesExist(getContext(),
				pkg, pairedLwName);
		// Picks "apply" when the package resources are already on disk and "download" otherwise,
		// matching the branch the click handler will take.
		int label = appResourcesExist ? R.string.apply : R.string.download_livewallpaper;
		applyLwButton.setText(label);
	}

	private void setUpVideoView(@NonNull View rootView) {
		videoView = rootView.findViewById(R.id.keyboardVV);
		blackVideoCover = rootView.findViewById(R.id.step_2_hide_black_video);
		thumbnailView = rootView.findViewById(R.id.imgWallpaperThumb);
		loadingView = rootView.findViewById(R.id.loadingVideoView);

		float actualVideoHeight = getResources().getDimension(
				R.dimen.lw_video_player_height);
		// Math.round rounds the pixel height to a whole number before the width is derived from
		// it.
		float desiredVideoHeight = Math.round(actualVideoHeight);
		float videoAspectRatio = 0.822f;
		// Width comes from height divided by the 0.822 ratio, for example a 300px height gives 300
		// / 0.822 ≈ 364.96, rounded to a 365px wide, 300px high player.
		float videoWidthFloat = desiredVideoHeight / videoAspectRatio;
		int desiredVideoWidth = Math.round(videoWidthFloat);

		Log.d(LOG_TAG, "setUpVideoView - desiredVideoHeight " + actualVideoHeight
				+ " computedWidth " + videoWidthFloat + " width " + desiredVideoWidth
				+ " height " + desiredVideoHeight);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				desiredVideoWidth, (int) desiredVideoHeight);

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		videoView.setLayoutParams(layoutParams);

		// Set the uri of the video to be played
		Uri uri = getVideoUri();
		Log.d(LOG_TAG, "uri - " + uri);
		videoView.setVideoURI(uri);
		// Keeps the video surface below the window so the loading cover and thumbnail can be drawn
		// over it.
		videoView.setZOrderOnTop(false);
		showVideoView();

		videoView.setOnPreparedListener(preparedListener);
		// On a playback error the preview falls back to the static thumbnail, and returning true
		// marks the error as handled.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(LOG_TAG, "what: " + what + " extra: " + extra);
				hideVideoView();
				hideLoadingViews();
				showThumbnail();
				return true;
			}
		});
		// The thumbnail is hidden and the loading cover shown until the prepared player reports
		// its first rendered frame.
		hideThumbnail();
		showLoadingViews();
	}

	private void setupThemesList(@NonNull View rootView) {
		// The list is only built when the config supplied more wallpapers, so wallpaperList and
		// adapter stay null otherwise.
		if (moreWallpapers == null || moreWallpapers.isEmpty()) {
			Log.d(LOG_TAG, "setupThemesList - missing more wallpapers. Skipping.");
			return;
		}

		wallpaperList = rootView.findViewById(R.id.wallpaper_gallery_list);
		wallpaperList.setHasFixedSize(true);

		LinearLayoutManager mgr = new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false);
		wallpaperList.setLayoutManager(mgr);

		// The adapter gets the same list the click listener indexes, so an adapter position maps
		// directly to an entry in moreWallpapers.
		adapter = new WallpaperGalleryAdapter(moreWallpapers);
		adapter.setOnItemClickListener(itemClickListener);

		wallpaperList.setAdapter(adapter);
	}

	private void showLoadingViews() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (blackVideoCover != null) {
			blackVideoCover.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the wallpapers menu appears.
		setHasOptionsMenu(true);

		analytics = FirebaseAnalytics.getInstance(getContext());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.wallpapers_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Subscribe
	public void onDownloadEvent(DialogDissmisedEvent event) {
		// Refreshes the apply label only when the dismissed dialog concerned the paired package,
		// so a finished download switches it to "apply".
		if (event == null) return;

		if (!StringUtils.isEmpty(event.packageName)) {
			String shortName = PackageNameUtils.getShortnameFromFullPackageName(event.packageName);
			if (shortName.equals(pairedLwName)) {
				updateApplyButton();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_more:
				// Stores where the install flow was opened from before posting the event that
				// starts it; apply() writes the preference asynchronously.
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = sharedPrefs.edit();
				String where = "set_wallpaper";
				editor.putString("install_lw_location", where);
				editor.apply();
				Bundle bundle = new Bundle();
				bundle.putString("action", "Show");
				bundle.putString("label", where);
				analytics.logEvent("install_wave_lw_dialog", bundle);

				openMoreLiveWallpapers();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume so events are only received while the fragment
		// is resumed.
		EventBus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume");
		EventBus.register(this);
		if (videoView != null) {
			showVideoView();
			// After a return to the screen the paused video is restarted, and the loading cover
			// stays until the info listener hides it again.
			if (videoView.isPlaying() == false) {
				showLoadingViews();
				videoView.start();
			}
		}
		// Run on every resume so the label reflects resources downloaded while the screen was
		// away; applyLwButton is already set by onViewCreated.
		updateApplyButton();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (videoView != null) {
			// Pausing in onStop lets onResume detect a stopped player through isPlaying and start
			// it again.
			videoView.pause();
		}
	}

	@Override
	public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
		String defaultVideo = "defaultlivewallpaper.mp4";
		videoFileName = defaultVideo;
		// Config values override the defaults only when the config is non-empty, and each part
		// only when present.
		ConfigResponse config = ConfigResponse.load(getActivity());
		if (config.isEmpty() == false) {
			if (config.hasPairedLW()) {
				pairedLwName = config.pairedLW.shortname;
				videoFileName = config.pairedLW.shortname + ".mp4";
			}
			if (config.hasMoreLivewallpapers()) {
				moreWallpapers = config.more_lw;
			}
		}

		// Either play the video preview or show the static thumbnail
		boolean showVideo = PackageNameUtils.canPlayVideoPreview(getActivity());
		if (showVideo) {
			setUpVideoView(rootView);
		} else {
			ImageView imgWallpaperThumb = rootView.findViewById(R.id.imgWallpaperThumb);
			imgWallpaperThumb.setVisibility(View.VISIBLE);
			// Assumes the thumbnail's parent is a RelativeLayout; any other parent type would
			// throw a ClassCastException here.
			RelativeLayout parent = (RelativeLayout) imgWallpaperThumb.getParent();
			parent.setBackgroundColor(Color.TRANSPARENT);
		}

		Button library = rootView.findViewById(R.id.fragment_wallpaper_apply_sw);
		library.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("option", "final");
				analytics.logEvent("click_set_static_wallpaper", bundle);
				Main.openStaticWallpaperChooser(getContext());
			}
		});

		applyLwButton = rootView.findViewById(R.id.fragment_wallpaper_apply_lw);
		applyLwButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Let's see if we have a pairing for this theme
				if(StringUtils.isEmpty(pairedLwName)){
					// Check if the keyboard is installed
					boolean isKeyboardInstalled = Main.isKeyboardInstalled(
							getContext(), AppConstants.KEYBOARD_PACKAGE_NAME);
					if (isKeyboardInstalled) {
						Bundle b = new Bundle();
						b.putString("label", "apply_default_lw_no_pairing");
						analytics.logEvent("buttonClick", b);
						Main.openKeyboardSettings(getContext());
					}else{
						openMoreLiveWallpapers();
					}
					return;
				}
				String packageName = "com.privolor.livewallpaper." + pairedLwName;
				String shortName = pairedLwName;
				boolean appResourcesExist = AppDiskManager.appResourcesExist(getContext(),
						packageName, shortName);
				if (appResourcesExist) {
					Log.d(LOG_TAG, "resources for " + shortName + " already exist. Skipping.");
					Bundle b = new Bundle();
					b.putString("label", "apply_default_lw");
					analytics.logEvent("buttonClick", b);
					// Resources are already on disk, so the package is applied through the event
					// bus without downloading.
					EventBus.getDefault().post(new OnApplyPackage(packageName));
				} else {
					Bundle b = new Bundle();
					b.putString("label", "download_default_lw");
					analytics.logEvent("buttonClick", b);
					boolean useFakeDownload = false;
					// Missing resources are fetched through a dialog that also shows an ad; its
					// dismissal is reported back through onDownloadEvent.
					DownloadThemeDialogWithAd dialog = DownloadThemeDialogWithAd
							.newInstance(packageName, useFakeDownload);
					dialog.show(getFragmentManager(), LOG_TAG);
				}

			}
		});

		setupThemesList(rootView);

		Bundle bundle = new Bundle();
		bundle.putString("Screen", "set_wallpaper");
		analytics.logEvent("Show_Screen", bundle);

		if(getActivity()!=null){
			wallpaperViewModel = ViewModelProviders.of(getActivity()).get(
					WallpaperAdViewModel.class);
			// The view model is scoped to the activity, so the ad item is shared with other
			// fragments there, while observing with this fragment stops updates once it is
			// destroyed.
			wallpaperViewModel.getAdLiveData().observe(this, adObserver);

			AdsViewModel adsViewModel = ViewModelProviders.of(getActivity()).get(
					AdsViewModel.class);
		}

		nativeAdInflater = new NativeAdPresenter(getContext());

	}

	private final WallpaperGalleryAdapter.OnItemClickListener itemClickListener = new WallpaperGalleryAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View itemView, int position) {
			Log.d(LOG_TAG, "onItemClick - position " + position);
			// The position indexes moreWallpapers, which is non-null here because the list and
			// this listener are only set up when it has entries.
			AppAttrib appAttrib = moreWallpapers.get(position);
			WallpaperDetailFragment fragment = WallpaperDetailFragment.newInstance(appAttrib);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			int containerViewId = R.id.activity_simple_content;
			fragmentTransaction.replace(containerViewId, fragment);
			// Adding to the back stack lets the back button return from the detail view to this
			// gallery.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	};
	
	private final Observer<AdItem> adObserver = new Observer<AdItem>() {
		@Override
		public void onChanged(AdItem adItem) {
            displayNative(adItem);
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(LOG_TAG, "onPrepared");
			// Looping makes the short preview play continuously without restarting it.
			mp.setLooping(true);
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					Log.d(LOG_TAG, "onInfo what " + what + " extra " + extra);
					boolean handled = false;
					// The first rendered frame is the point where the video is actually visible,
					// so only then are the loading cover and thumbnail removed; other info codes
					// are reported as unhandled.
					if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
						hideLoadingViews();
						hideThumbnail();
						handled = true;
					}
					return handled;
				}
			});
		}
	};
}
