/*
 * Binds a list of wallpaper entries to a RecyclerView. Each row loads the entry's portrait preview
 * with Picasso from a URL built on the CDN base URL. Clicks are handled in the view holder, which
 * passes the current adapter position to the single listener the adapter held when that holder was
 * created.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

public class WallpaperGalleryAdapter extends RecyclerView.Adapter<WallpaperGalleryAdapter.WallpaperViewHolder> {

    private OnItemClickListener clickListener;
    private List<AppAttrib> items;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {

        final AppAttrib pack = items.get(position);

        final Context context = holder.itemView.getContext();
        // The URL is built by plain concatenation: base URL, then "images/", then preview_por. Any
        // separator before "images/" must therefore already be part of the string CdnUrls returns.
        final String baseurl = CdnUrls.getBaseUrl(context);

        final String img = baseurl + "images/" + pack.preview_por;

        final Picasso picasso = Picasso.get();

        picasso.load(img).into(holder.preview);
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallpaper_gallery_item, parent, false);
        // The listener is copied into each holder here, so setOnItemClickListener must be called
        // before rows are created. Holders built earlier keep whatever listener was set at that
        // time.
        return new WallpaperViewHolder(view, clickListener);
    }

    public WallpaperGalleryAdapter(List<AppAttrib> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public static class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView preview;
        private OnItemClickListener clickListener;

        public WallpaperViewHolder(View view, OnItemClickListener listener) {
            super(view);

            preview = view.findViewById(R.id.preview);

            this.clickListener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while an item is being removed or the data
            // changes before the next layout. Such clicks are dropped instead of being reported
            // with an invalid index.
            if(clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
    @Override
    public int getItemCount() {
        // The list given to the constructor is stored as is, so a caller that changes it must
        // notify the adapter before the count and bindings follow.
        return items.size();
    }
}
