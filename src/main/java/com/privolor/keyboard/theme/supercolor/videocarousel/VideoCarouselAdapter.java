/*
 * Binds CarouselItem entries into RecyclerView cells that first show a still image and then a
 * looping video. onBindViewHolder loads an image with Picasso; only when that request succeeds or
 * fails does bindPlayback hand the item's video URL to Kohii, with repeat-one mode, bound to the
 * cell's PlayerView. Kohii then calls the holder's onArtworkHint, which switches visibility
 * between the image and the player. When useThumbnails is true the full image loads directly. When
 * it is false, the width-100 thumbnail loads first and the full image follows, using the thumbnail
 * as placeholder. Each load outcome goes to the optional listener along with the holder's adapter
 * position.
 */
package com.privolor.keyboard.theme.supercolor.videocarousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.core.Playback;
import kohii.v1.exoplayer.Kohii;

public class VideoCarouselAdapter extends RecyclerView.Adapter<VideoCarouselAdapter.VideoViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Owned list; setItems copies into it, so later changes to the caller's list do not appear
     * until setItems is called again.
     */
    private List<CarouselItem> items = new ArrayList<>();
    /**
     * Inflated for every cell. The layout must contain item_gallery_video with an
     * exo_content_frame inside it, because the holder uses both without a null check.
     */
    int itemLayoutId;
    private int shutterColor;
    private Kohii kohii;
    private boolean useThumbnails;
    private OnResourceLoadedListener listener;

    public VideoCarouselAdapter(Context context, int itemLayoutId, Kohii kohii, boolean useThumbnails,
                                OnResourceLoadedListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
        // Resolved once, so each bind reuses the same int rather than looking the color up again.
        shutterColor = ContextCompat.getColor(context, R.color.almost_white);
        this.kohii = kohii;
        this.useThumbnails = useThumbnails;
        // May be null; every callback checks it before reporting.
        this.listener = listener;
    }

    private void bindPlayback(VideoViewHolder holder, CarouselItem item) {
        // The configuration block makes the video loop on one item and registers the holder to
        // receive the artwork hints that drive onArtworkHint.
        kohii.setUp(item.getVideoUrl(), binder -> {
            binder.setRepeatMode(Player.REPEAT_MODE_ONE);
                    binder.setArtworkHintListener(holder);
                    return null;
                }
        ).bind(holder.playerView, null);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        // Captured for the Picasso callbacks, which run after this method has returned.
        final CarouselItem item = items.get(position);
        holder.playerView.setShutterBackgroundColor(shutterColor);

        // True loads the full image at once; false takes the thumbnail-first path below.
        if (useThumbnails) {
            Picasso.get()
                    .load(item.getImageUrl())
                    .into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Video setup waits until the image request has ended, on success or
                            // on error, so even a failed image still gets its video bound.
                            bindPlayback(holder, item);
                            if (listener != null) {
                                // Position is read when the callback runs, so it follows moves and
                                // can be RecyclerView.NO_POSITION (-1) if the holder's item was
                                // removed in the meantime.
                                listener.onResourceLoaded(holder.getAdapterPosition(), ResourceLoadedState.Loaded);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            bindPlayback(holder, item);
                            if (listener != null) {
                                listener.onResourceLoaded(holder.getAdapterPosition(), ResourceLoadedState.Error);
                            }
                        }
                    });
        } else {
            // The spinner appears only while the image view is empty, so a recycled cell that
            // still shows an older image keeps it without a spinner.
            if (holder.imageView.getDrawable() == null) {
                // The layout may lack R.id.progressBar, in which case findViewById left this null.
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }

            Picasso.get()
                    .load(item.getThumbnailUrl())
                    .into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (holder.progressBar != null) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                            bindPlayback(holder, item);
                            // Loads the full image after the thumbnail and uses the drawable now
                            // on screen as its placeholder, so the cell does not go blank while
                            // the larger image arrives.
                            RequestCreator creator = Picasso.get().load(item.getImageUrl());
                            creator.placeholder(holder.imageView.getDrawable());
                            creator.into(holder.imageView);
                            if (listener != null) {
                                listener.onResourceLoaded(holder.getAdapterPosition(), ResourceLoadedState.Loaded);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // On error the spinner stays visible; onArtworkHint hides it once the
                            // video reaches STATE_READY.
                            bindPlayback(holder, item);
                            if (holder.progressBar != null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                            }
                            if (listener != null) {
                                listener.onResourceLoaded(holder.getAdapterPosition(), ResourceLoadedState.Error);
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(itemLayoutId, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * items must not be null: clear() runs first, so a null list would fail in addAll after the
     * old contents are gone. notifyDataSetChanged then rebinds every visible cell, which restarts
     * its image load and playback setup.
     */
    public void setItems(List<CarouselItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Serves both as the RecyclerView cell and as Kohii's artwork hint listener, so each cell
     * switches its own image and video views.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder
            implements Playback.ArtworkHintListener {

        PlayerView playerView;
        ImageView imageView;
        TextView nameView;
        TextView priceView;
        /**
         * May be null when the item layout has no progressBar view, so every use is null-checked.
         */
        View progressBar;

        VideoViewHolder(View view) {
            super(view);
            playerView = view.findViewById(R.id.item_gallery_video);
            imageView = view.findViewById(R.id.item_gallery_image);
            nameView = view.findViewById(R.id.item_gallery_name);
            priceView = view.findViewById(R.id.item_gallery_price);
            progressBar = view.findViewById(R.id.progressBar);

            AspectRatioFrameLayout contentFrame = playerView.findViewById(R.id.exo_content_frame);
            // Fixed-height mode keeps the video at the frame's height and derives the width from
            // the video's aspect ratio.
            contentFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        }

        @Override
        public void onArtworkHint(boolean shouldShow, long positionMillis, int playbackState) {
            if (shouldShow) {
                imageView.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_READY) {
                imageView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    public interface OnResourceLoadedListener {
        /**
         * position is the holder's adapter position when the image request ends, and state tells
         * whether that request loaded or failed.
         */
        void onResourceLoaded(int position, ResourceLoadedState state);
    }

    public enum ResourceLoadedState {
        Loaded,
        Error
    }
}
