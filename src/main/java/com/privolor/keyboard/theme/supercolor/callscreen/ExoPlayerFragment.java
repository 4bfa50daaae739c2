/*
 * Builds its view in code: an aspect-ratio frame holding an ExoPlayer view with no controller,
 * with an image view stacked above it. It plays the argument URL on repeat between onStart and
 * onStop, building a fresh player on each start and releasing it on each stop. The image stays on
 * top until the first frame renders. Each step is pushed into a behaviour processor, so a
 * subscriber gets the latest state at once and then every later one.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Picasso;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;

/**
 * Plays a video URL in a loop (ExoPlayer), showing a preview image until the first frame is rendered.
 * Its state stream exists from construction and replays the latest state to each subscriber.
 */
public class ExoPlayerFragment extends Fragment {

    public enum State { PREVIEW_IMAGE, RENDERED_FIRST_FRAME, ERROR }

    /**
     * Created with the fragment, so getStateStream can be subscribed to before the view exists.
     * Nothing is emitted before the first onStart.
     */
    private final BehaviorProcessor<State> states = BehaviorProcessor.create();
    private PlayerView playerView;
    private ImageView previewView;
    private SimpleExoPlayer player;

    public static ExoPlayerFragment newInstance(String videoUrl, String preview) {
        // Ratio 0 and resize mode -1 leave the frame's aspect ratio and resize mode unset.
        return newInstance(videoUrl, preview, 0f, -1);
    }

    /**
     * @param preview    an image URL, or the name of a drawable (a preview type); else a placeholder shows
     * @param sizeRatio  width / height of the player frame, 0 to fill the container
     * @param resizeMode an {@link AspectRatioFrameLayout} resize mode, -1 for the default
     */
    public static ExoPlayerFragment newInstance(String videoUrl, String preview, float sizeRatio, int resizeMode) {
        Bundle args = new Bundle();
        args.putString("video_url", videoUrl);
        args.putString("preview", preview);
        args.putFloat("size_ratio", sizeRatio);
        args.putInt("resize_mode", resizeMode);
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Flowable<State> getStateStream() {
        return states;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AspectRatioFrameLayout root = new AspectRatioFrameLayout(requireContext(), null);
        // With a ratio of 0 or less, AspectRatioFrameLayout skips its aspect adjustment and takes
        // the size its parent gives.
        root.setAspectRatio(args.getFloat("size_ratio"));
        if (args.getInt("resize_mode") >= 0) {
            root.setResizeMode(args.getInt("resize_mode"));
        }
        playerView = new PlayerView(requireContext());
        playerView.setUseController(false);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        root.addView(playerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        previewView = new ImageView(requireContext());
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the player view, so the preview draws over the video until it is hidden.
        root.addView(previewView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadPreview(args.getString("preview"));
        return root;
    }

    private void loadPreview(String preview) {
        // Any string containing "://" is loaded by Picasso as a URL, with the placeholder shown
        // meanwhile.
        if (preview != null && preview.contains("://")) {
            Picasso.get().load(preview).placeholder(R.drawable.image_loading_placeholder).into(previewView);
            return;
        }
        // Otherwise the string is looked up as a drawable name. Null or an unknown name gives id
        // 0, and the placeholder shows.
        int resId = preview == null ? 0 : getResources().getIdentifier(preview, "drawable", requireContext().getPackageName());
        previewView.setImageResource(resId != 0 ? resId : R.drawable.image_loading_placeholder);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown again on every start, because the previous start's first frame hid it.
        previewView.setVisibility(View.VISIBLE);
        states.onNext(State.PREVIEW_IMAGE);
        player = new SimpleExoPlayer.Builder(requireContext()).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                previewView.setVisibility(View.GONE);
                states.onNext(State.RENDERED_FIRST_FRAME);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // On error the preview stays visible, since only a rendered frame hides it.
                states.onNext(State.ERROR);
            }
        });
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setMediaItem(MediaItem.fromUri(requireArguments().getString("video_url")));
        player.setPlayWhenReady(true);
        player.prepare();
        playerView.setPlayer(player);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view drops the player before it is released, and the next onStart builds a new one.
        playerView.setPlayer(null);
        player.release();
        player = null;
    }
}
