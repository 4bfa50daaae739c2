/*
 * Builds a customization screen where the user picks one font and one key sound from horizontal
 * rows of options, previews a looping wallpaper video, and may see a native ad. onViewCreated
 * builds the font and sound name lists, creates one OptionView per name, restores the saved
 * choices from a private preferences file, and wires up the video view and the observers on the
 * activity-scoped view model. Each pick goes through applyFont or applySound, which mark the
 * matching option active, store the name and notify. The SoundPool and its name-to-id map are
 * rebuilt in onResume and released in onPause, so sound previews work from one resume to the next
 * pause.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import animated.wallpapers.future.clock.widget.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdsViewModel;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FragmentCustomization extends BaseFragment {

    /**
     * Current font and sound names, first seeded from preferences in onViewCreated and then
     * overwritten by each applyFont and applySound call.
     */
    Selection selection = new Selection();
    String[] sounds;
    String[] fonts;
    /**
     * Font names in display order: the default font string resource comes first, and the array
     * entries follow without any case-insensitive copy of it.
     */
    List<String> fontList;
    /**
     * Sound names in display order: "noSound" first, then "key.ogg" if that asset loaded, then
     * every entry of the sounds array.
     */
    List<String> soundList;
    LinearLayout fontContainer;
    LinearLayout soundContainer;
    /**
     * Maps each option name to its view so that applyFont and applySound can switch the active
     * state; addOptions fills it.
     */
    HashMap<String, OptionView> fontViews = new HashMap<>();
    HashMap<String, OptionView> soundViews = new HashMap<>();

    private ViewGroup adContainer;
    private ViewGroup loadingContainer;
    private FirebaseAnalytics analytics;

    private VideoView videoView;

    private ImageView wallpaperThumb;
    private NativeAdPresenter nativeAdInflater;

    private View loadingView;

    /**
     * Cover shown together with loadingView, so the video area stays hidden until the first frame
     * is drawn.
     */
    private View hideBlackVideo;

    private CustomizationViewModel viewModel;

    private SoundPool soundPool;

    /**
     * Maps an asset name to its sample id in the current pool. It is cleared on every release
     * because ids are only valid for the pool that issued them.
     */
    private HashMap<String, Integer> soundIds = new HashMap<>();

    /**
     * Logs the apply click before passing the activity to Main.applyTheme.
     */
    private final View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("label", "apply_kb");
            analytics.logEvent("buttonClick", bundle);
            Main.applyTheme(getActivity());
        }
    };

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };


    /**
     * Runs once the video is prepared. It turns on looping and waits for the rendering-start info
     * event instead of treating preparation as visible, so the loading cover and thumbnail stay up
     * until a frame is actually drawn.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.d("FCustomization", "onPrepared");
            mediaPlayer.setLooping(true);

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.d("FCustomization", "onInfo what " + what + " extra " + extra);

                    // Only the first-frame event is consumed (true); every other info event
                    // returns false.
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        hideLoading();
                        hideThumbnail();
                        return true;
                    }
                    return false;
                }
            });
        }
    };

    private void hideThumbnail() {
        if (wallpaperThumb != null) {
            wallpaperThumb.setVisibility(View.GONE);
        }
    }


    private void hideVideo() {
        if (videoView == null) {
            return;
        }
        videoView.setVisibility(View.GONE);
    }

    private void showVideo() {
        if (videoView == null) {
            return;
        }
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows both the loading indicator and the black cover over the video; hideLoading reverses
     * both.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (hideBlackVideo != null) {
            hideBlackVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the AdMob native ad into one of the two layouts through nativeAdInflater, which
     * onViewCreated creates, and replaces whatever the container held.
     */
    private void displayAdmobNative(com.google.android.gms.ads.formats.NativeAd admobNative) {

        Log.d("FCustomization", "displayAdmobNative");

        View adView = nativeAdInflater.inflateAdView(admobNative,
                R.layout.admob_customization_native_content,
                R.layout.admob_customization_native_app_install);
        // Remove the previous ad, if any.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    /**
     * Switches the whole loading container, which is separate from the video's own loading cover.
     * The view model's showLoading LiveData drives it.
     */
    private void setLoadingVisible(boolean showLoading) {
        loadingContainer.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates one OptionView per name in list order, sets it up as a font or a sound, registers it
     * in optionViews under that name and attaches a click handler that applies that name.
     */
    private void addOptions(final int margin, LinearLayout container, HashMap<String, OptionView> optionViews, List<String> names, final boolean isFont) {
        for (int i = 0; i < names.size(); i++) {

            final String name = names.get(i);
            final OptionView textView;

            textView = new OptionView(getContext());
            if (isFont) {
                textView.setFont(name);
            } else {
                textView.setSound(name);
            }

            optionViews.put(name, textView);

            LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every option except the last gets a right margin, so the row ends flush; e.g. three
            // names with a 32 px margin get right margins 32, 32 and 0.
            lLayoutParams.setMargins(0, 0, (i == names.size() - 1) ? 0 : margin, 0);
            container.addView(textView, lLayoutParams);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Font clicks apply and log. Sound clicks apply with isUserApply true, so the
                    // chosen sample also plays as a preview.
                    if (isFont) {
                        applyFont(name);
                        Bundle bundle = new Bundle();
                        bundle.putString("Custom_Font", "Click");
                        analytics.logEvent("Customization", bundle);
                    } else {

                        applySound(name, true);

                        Bundle bundle = new Bundle();
                        bundle.putString("Custom_Sound", "Click");
                        analytics.logEvent("Customization", bundle);
                    }
                }
            });

            // Sound options turn off the system click sound so that only the previewed sample is
            // heard.
            if (!isFont) {
                textView.setSoundEffectsEnabled(false);
            }
        }
    }

    /**
     * Returns the stored font name, or defaultValue when none was saved; being static, it needs
     * only a Context.
     */
    public static String getSavedFont(Context context, String defaultValue) {
        return getPrefs(context).getString("font.settings.custom.selection", defaultValue);
    }

    public static String getSavedSound(Context context, String defaultValue) {
        return getPrefs(context).getString("sound.settings.custom.selection", defaultValue);
    }

    /**
     * Private preferences file that both static getters read and that applyFont and applySound
     * write.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pref_custom_selections", Context.MODE_PRIVATE);
    }

    /**
     * "noSound" is the silent option: it can be listed and selected but is never loaded into or
     * played from the pool.
     */
    private boolean isPlayableSound(String sound) {
        return !"noSound".equals(sound);
    }

    /**
     * Loads each playable name in soundList into the current pool; loadSound skips names already
     * in soundIds.
     */
    private void loadSounds() {
        for (int i = 0; i < soundList.size(); i++) {
            String sound = soundList.get(i);
            if (isPlayableSound(sound)) {
                loadSound(getContext(), sound);
            }
        }
    }

    /**
     * Marks only the view whose name equals fontName as active, stores the name and notifies.
     * Every fontList entry must already have a view from addOptions for fontViews.get to return
     * one. A saved name that is not in fontList is still stored, but then no view is active.
     */
    private void applyFont(String fontName) {
        selection.font = fontName;
        for (Iterator<String> iterator = fontList.iterator(); iterator.hasNext(); ) {
            String cur = iterator.next();
            boolean active = fontName.equals(cur);
            fontViews.get(cur).setActive(active);
        }

        getPrefs(getContext()).edit().putString("font.settings.custom.selection", fontName).apply();
        CustomizationNotifier.notifyChanged(getContext(), true);
    }

    /**
     * Follows the same pattern as applyFont, inside a try so that any failure is reported with the
     * sound name as a crash key instead of propagating. The sample plays only when isUserApply is
     * true, so the restore call from onViewCreated stays silent.
     */
    private void applySound(String soundName, boolean isUserApply) {

        try {
            selection.sound = soundName;
            for (Iterator<String> iterator = soundList.iterator(); iterator.hasNext(); ) {
                String cur = iterator.next();
                boolean active = soundName.equals(cur);
                soundViews.get(cur).setActive(active);
            }

            getPrefs(getContext()).edit().putString("sound.settings.custom.selection", soundName).apply();
            CustomizationNotifier.notifyChanged(getContext(), true);

            if (isUserApply && isPlayableSound(soundName)) {
                // soundIds holds the name only after loadSound succeeded on the current pool; a
                // missing entry makes the Integer unboxing throw, which ends in the catch below.
                playSound(soundIds.get(soundName));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().setCustomKey("selectedSound", soundName);
            com.privolor.keyboard.theme.utils.CrashReporter.logException(e);
        }
    }

    /**
     * Finds the video views, sizes the video to a fixed height with a derived width, points it at
     * the URI from PackageNameUtils, and leaves the loading cover up with the thumbnail hidden
     * until the prepared listener sees the first frame.
     */
    private void setUpVideoView(View view) {
        videoView = view.findViewById(R.id.fragment_customization_video_view);
        hideBlackVideo = view.findViewById(R.id.fragment_customization_hide_black_video);
        wallpaperThumb = view.findViewById(R.id.fragment_customization_imgWallpaperThumb);
        loadingView = view.findViewById(R.id.fragment_customization_loadingVideoView);

        float desiredVideoHeight = getResources().getDimension(R.dimen.lw_video_player_height);

        float videoHeight = Math.round(desiredVideoHeight);
        // The width follows from the height: e.g. a 411 px height gives 411 / 0.822 = 500 px wide.
        float computedWidth = videoHeight / 0.8220f;
        int width = Math.round(computedWidth);
        Log.d("FCustomization", "setUpVideoView - desiredVideoHeight " + desiredVideoHeight + " computedWidth " + computedWidth + " width " + width + " height " + videoHeight);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(width, (int) videoHeight);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoParams);

        String videoPackageName = ThemeUtils.getVideoPackageName();
        Uri uri = Uri.parse(PackageNameUtils.getVideoUri(getContext(), videoPackageName));
        videoView.setVideoURI(uri);
        videoView.setZOrderOnTop(false);
        showVideo();
        videoView.setOnPreparedListener(preparedListener);
        // On a playback error the video is hidden and the static thumbnail takes its place.
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("FCustomization", "what: " + what + " extra: " + extra);
                hideVideo();
                hideLoading();
                showThumbnail();
                return true;
            }
        });
        hideThumbnail();
        showLoading();
    }

    private void showThumbnail() {
        if (wallpaperThumb != null) {
            wallpaperThumb.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Drops empty items, and only items not yet ready are sorted by kind. Of those, only native
     * ads are rendered, through displayAdmobNative.
     */
    private void displayNative(AdItem item) {
        Log.d("FCustomization", "displayNative");
        if (item.isEmpty()) {
            //ERROR
            Log.d("FCustomization", "displayNative - error. Skipping.");
            return;
        }

        if (item.isReady()) {
            //OK
        } else {
            if (item.isNativeAd()) {
                displayAdmobNative(((NativeAdItem) item).nativeAd);
            } else if (item.isUnifiedAd()) {
            }
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        super.onViewCreated(rootView, savedInstanceState);

        Log.d("FCustomization", "onViewCreated");

        analytics = FirebaseAnalytics.getInstance(getActivity());

        adContainer = rootView.findViewById(R.id.native_ad_container);
        ImageButton imgBtnBack = rootView.findViewById(R.id.fragment_customization_arrow_back);
        imgBtnBack.setOnClickListener(backListener);
        Button buttonApply = rootView.findViewById(R.id.fragment_customization_apply_theme);
        buttonApply.setOnClickListener(applyListener);

        fontContainer = rootView.findViewById(R.id.horizontalScrollFont);
        soundContainer = rootView.findViewById(R.id.horizontalScrollSound);

        fonts = getResources().getStringArray(R.array.fonts);
        // The default font goes first, and the loop skips any array entry equal to it ignoring
        // case; e.g. default "Alpha" with array ["alpha", "Beta"] gives ["Alpha", "Beta"].
        fontList = new ArrayList<>();
        fontList.add(getResources().getString(R.string.font));
        for (int i = 0; i < fonts.length; i++) {
            if (!fonts[i].toLowerCase().equals(fontList.get(0).toLowerCase())) {
                fontList.add(fonts[i]);
            }
        }

        sounds = getResources().getStringArray(R.array.sounds);
        soundList = new ArrayList<>();
        soundList.add("noSound");

        // Stays 0 unless key.ogg loads. SoundPool.load returns a nonzero id on success, so a 0
        // here keeps the asset out of the list.
        int soundId = 0;

        try {
            AssetFileDescriptor afd = getContext().getResources().getAssets().openFd("key.ogg");
            // The pool is only created in onResume, which runs after this
            if (soundPool == null) {
                resetSoundPool();
            }
            soundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (soundId != 0) {
            soundList.add("key.ogg");
        }

        if (soundList.isEmpty()) {
            soundList = Arrays.asList(getResources().getStringArray(R.array.sounds));
        } else {
            for (int i = 0; i < sounds.length; i++) {
                soundList.add(sounds[i]);
            }
        }

        // Defaults: the first font; for sound, "key.ogg" at index 1 when it loaded, otherwise
        // "noSound" at index 0.
        selection.font = getSavedFont(getContext(), fontList.get(0));
        if (soundId != 0) {
            selection.sound = getSavedSound(getContext(), soundList.get(1));
        } else {
            selection.sound = getSavedSound(getContext(), soundList.get(0));
        }

        Log.d("FCustomization", "sounds_local_array " + sounds.length);
        Log.d("FCustomization", "fonts_local_array " + fonts.length);
        Log.d("FCustomization", "fonts_list " + fontList);
        Log.d("FCustomization", "sounds_list " + soundList);
        // 16 dp converted to pixels, e.g. 32 px at density 2.
        final int MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());

        // The views must exist before applyFont or applySound can mark one active, so each
        // addOptions call comes first.
        addOptions(MARGIN, fontContainer, fontViews, fontList, true);
        applyFont(selection.font);

        addOptions(MARGIN, soundContainer, soundViews, soundList, false);
        // Passing isUserApply false restores the saved sound's marking without playing it.
        applySound(selection.sound, false);

        Bundle bundle = new Bundle();
        bundle.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", bundle);

        // Without video preview support, the thumbnail is shown instead and its parent's
        // background is made transparent.
        if (PackageNameUtils.canPlayVideoPreview(getActivity())) {
            setUpVideoView(rootView);
        } else {
            ImageView wallpaperThumb = rootView.findViewById(R.id.fragment_customization_imgWallpaperThumb);
            if (wallpaperThumb != null) {
                wallpaperThumb.setVisibility(View.VISIBLE);
            }

            RelativeLayout relativeLayout = (RelativeLayout) wallpaperThumb.getParent();
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        loadingContainer = rootView.findViewById(R.id.fragment_customization_loading);
        loadingContainer.setVisibility(View.GONE);

        if (getActivity() != null) {
            // The view model is scoped to the activity, so its ad and loading state outlive this
            // fragment's view; the observers are tied to the view lifecycle and stop with it.
            viewModel = ViewModelProviders.of(getActivity()).get(CustomizationViewModel.class);

            viewModel.getNativeAd().observe(getViewLifecycleOwner(), new Observer<AdItem>() {
                @Override
                public void onChanged(AdItem ad) {
                    displayNative(ad);
                }
            });

            viewModel.getShowLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean show) {
                    Log.d("FCustomization", "getShowLoading - onChanged " + show);
                    setLoadingVisible(show);
                }
            });


            // Gets the activity-scoped AdsViewModel, creating it if it does not yet exist.
            ViewModelProviders.of(getActivity()).get(AdsViewModel.class);
        }

        // Created after the observers are registered. LiveData delivers only once the view owner
        // is started, which happens after onViewCreated returns, so displayAdmobNative finds it
        // set.
        nativeAdInflater = new NativeAdPresenter(getContext());
    }


    /**
     * Plays at half volume on both channels with priority 1, no repeat (loop 0) and normal rate.
     * SoundPool returns stream id 0 on failure, so the result tells whether playback started.
     */
    protected boolean playSound(int soundID) {


        int streamId = soundPool.play(soundID, 0.5f, 0.5f, 1, 0, 1);
        Log.d("FCustomization", "doPlay " + soundID + " streamId " + streamId);
        return streamId > 0;
    }

    /**
     * Path for API 21 and later: the attributes mark the pool's sounds as game-usage sonification.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPoolWithAttributes() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .build();
    }

    @SuppressWarnings("deprecation")
    protected void createLegacySoundPool() {
        // Older constructor: up to 20 streams at once on the notification stream.
        soundPool = new SoundPool(20, AudioManager.STREAM_NOTIFICATION, 0);
    }

    /**
     * Always ends with a new, empty pool. Any old pool is released first, which also empties
     * soundIds, so samples must be loaded again afterwards, as onResume does through loadSounds.
     */
    protected void resetSoundPool() {
        if (soundPool != null) {
            releaseSoundPool();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPoolWithAttributes();
        } else {
            createLegacySoundPool();
        }
    }

    /**
     * Clears the ids first, even when the pool is already null, so the map never outlives its
     * pool. Exceptions from release are logged, not thrown.
     */
    private void releaseSoundPool() {
        try {
            soundIds.clear();
            if (soundPool == null) {
                return;
            }
            soundPool.release();
            soundPool = null;
        } catch (Exception e) {
            Log.e("FCustomization", "releaseSoundPool", e);
        }
    }

    /**
     * Skips names already loaded into the current pool. Only a nonzero id from SoundPool.load is
     * recorded, so an asset that failed stays out of soundIds and cannot be played.
     */
    protected void loadSound(Context context, String soundAssetName) {
        int soundId = 0;
        if (soundIds.containsKey(soundAssetName)) {
            return;
        }
        try {
            AssetFileDescriptor afd = context.getResources().getAssets().openFd(soundAssetName);
            soundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            Log.e("FCustomization", "loadSoundAsset", e);
        }

        if (soundId != 0) {
            soundIds.put(soundAssetName, soundId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the pool and its ids whenever the fragment leaves the foreground; onResume
        // rebuilds both.
        releaseSoundPool();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FCustomization", "onResume");
        // Rebuilds the pool and reloads every playable sound, then restarts the video with the
        // loading cover up if it is not already playing.
        resetSoundPool();
        loadSounds();
        if (videoView != null) {
            showVideo();
            if (!videoView.isPlaying()) {
                showLoading();
                videoView.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            // Pauses rather than stops, so the start call in onResume can continue playback.
            videoView.pause();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (hideBlackVideo != null) {
            hideBlackVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_step_1;
    }

    /**
     * Plain holder for the chosen font and sound names; null until onViewCreated fills it.
     */
    public static class Selection {
        public String font;
        public String sound;
    }

}
