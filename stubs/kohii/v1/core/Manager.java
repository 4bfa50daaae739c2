// Stand-in for Kohii (kohii.v1 1.0.x): the Manager of a fragment. One ExoPlayer plays the bound playback whose
// container is nearest the centre of the bucket; it pauses with the fragment's view and is released with it.
package kohii.v1.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private final Fragment fragment;
    private final List<Playback> playbacks = new ArrayList<>();
    private View bucket;
    private SimpleExoPlayer player;
    private Playback active;

    public Manager(Fragment fragment) {
        this.fragment = fragment;
        fragment.getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                refresh();
            } else if (event == Lifecycle.Event.ON_PAUSE && player != null) {
                player.pause();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                release();
            }
        });
    }

    public Manager addBucket(View view) {
        // This stub keeps one bucket, which a later call replaces; Kohii lets a Manager hold
        // several buckets.
        bucket = view;
        // Only a RecyclerView gets a scroll listener, so other scrolling buckets never trigger a
        // new choice here, whereas Kohii also tracks other scrolling containers.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        refresh();
                    }
                }
            });
        }
        return this;
    }

    void bind(Playback playback) {
        for (int i = playbacks.size() - 1; i >= 0; i--) {
            if (playbacks.get(i).container == playback.container) {
                if (playbacks.remove(i) == active) {
                    active = null;
                }
            }
        }
        playbacks.add(playback);
        if (bucket != null) {
            bucket.post(this::refresh);
        }
    }

    /** The playback nearest the bucket's centre plays; the others show their artwork. */
    private void refresh() {
        if (bucket == null || fragment.getView() == null || !fragment.getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        Playback best = null;
        float bestDistance = Float.MAX_VALUE;
        int[] bucketLocation = new int[2];
        int[] containerLocation = new int[2];
        bucket.getLocationInWindow(bucketLocation);
        float center = bucketLocation[0] + bucket.getWidth() / 2f;
        for (Playback playback : playbacks) {
            ViewGroup container = playback.container;
            // Any attached container counts, however little of it shows, whereas Kohii by default
            // plays only one with about 65% of its area visible.
            if (!container.isAttachedToWindow()) {
                continue;
            }
            container.getLocationInWindow(containerLocation);
            float distance = Math.abs(containerLocation[0] + container.getWidth() / 2f - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = playback;
            }
        }
        if (best == null || best == active) {
            if (player != null && active != null) {
                player.play();
            }
            return;
        }
        if (active != null) {
            ((PlayerView) active.container).setPlayer(null);
            hint(active, true);
        }
        active = best;
        if (player == null) {
            player = new SimpleExoPlayer.Builder(bucket.getContext()).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onEvents(@NonNull Player exoPlayer, @NonNull Player.Events events) {
                    if (active != null) {
                        hint(active, !exoPlayer.isPlaying());
                    }
                }
            });
        }
        player.setRepeatMode(best.options.repeatMode);
        player.setMediaItem(MediaItem.fromUri(best.url));
        player.prepare();
        player.play();
        ((PlayerView) best.container).setPlayer(player);
    }

    private void hint(Playback playback, boolean shouldShow) {
        if (playback.options.artworkHintListener != null) {
            playback.options.artworkHintListener.onArtworkHint(shouldShow, player.getCurrentPosition(), player.getPlaybackState());
        }
    }

    private void release() {
        if (active != null) {
            ((PlayerView) active.container).setPlayer(null);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        active = null;
        playbacks.clear();
    }
}
