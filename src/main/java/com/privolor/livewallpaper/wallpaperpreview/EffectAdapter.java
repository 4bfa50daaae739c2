/*
 * Binds a list of EffectItem tiles to RecyclerView rows and reports taps as adapter positions
 * through an RxJava stream. onBindViewHolder draws each tile from the item's flags and from the
 * adapter's own set of downloading positions. setItems swaps the whole list and empties that set.
 * setDownloading toggles a single position and rebinds only that row. Callers subscribe to
 * clicks() and answer a tap by updating the items and calling these two methods.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

/** Effect tiles: icon (or "none"), selected frame, lock badge, progress while downloading. */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {

    private final Context context;
    private List<EffectItem> items;
    /**
     * Holds positions, not items, whose download is running. Positions go stale when the list
     * changes, which is why setItems empties this set.
     */
    private final Set<Integer> downloading = new HashSet<>();
    private final PublishSubject<Integer> clicks = PublishSubject.create();

    public EffectAdapter(Context context, List<EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * BackpressureStrategy.LATEST keeps only the newest unhandled tap when a subscriber falls
     * behind. Taps made before anyone subscribes are lost, because a PublishSubject replays
     * nothing.
     */
    public Flowable<Integer> clicks() {
        return clicks.toFlowable(BackpressureStrategy.LATEST);
    }

    public void setItems(List<EffectItem> items) {
        this.items = items;
        downloading.clear();
        notifyDataSetChanged();
    }

    public void setDownloading(int position, boolean isDownloading) {
        if (isDownloading) downloading.add(position); else downloading.remove(position);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_vfx_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EffectItem item = items.get(position);
        // A "none" tile, or one with a null or empty icon path, shows the built-in none icon. That
        // same icon is Picasso's placeholder while a remote icon loads.
        if (item.none || item.iconUrl == null || item.iconUrl.isEmpty()) {
            holder.icon.setImageResource(R.drawable.vfx_icon_none);
        } else {
            Picasso.get().load(CdnUrls.getLivewallpaperUrl(context) + "vfx/" + item.iconUrl)
                    .placeholder(R.drawable.vfx_icon_none).into(holder.icon);
        }
        holder.itemView.setBackgroundColor(item.selected ? Color.WHITE : Color.TRANSPARENT);
        holder.lock.setVisibility(item.locked ? View.VISIBLE : View.GONE);
        holder.progress.setVisibility(downloading.contains(position) ? View.VISIBLE : View.GONE);
        // The position is read when the tap happens, not captured at bind time, so a row that
        // moved since binding reports where it is now.
        holder.itemView.setOnClickListener(v -> clicks.onNext(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon, lock;
        final View progress;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.effect_icon);
            lock = view.findViewById(R.id.effect_lock);
            progress = view.findViewById(R.id.effect_progress);
        }
    }
}
