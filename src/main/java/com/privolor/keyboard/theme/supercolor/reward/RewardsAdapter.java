/*
 * Binds the reward chain into RecyclerView rows. Each row shows the wallpaper preview, loaded with
 * Picasso from the live wallpaper CDN URL plus images/ and the preview name, along with a state
 * label, a dimmed look for locked rows and an activated look for the highlighted one. Clicks go to
 * an optional ItemClickListener with the row's current position and its item.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position, RewardItem item);
    }

    private List<RewardItem> items;
    private ItemClickListener itemClickListener;

    public RewardsAdapter(List<RewardItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<RewardItem> getItems() {
        return items;
    }

    /**
     * Swaps the backing list only; the rows change once the adapter is notified.
     */
    public void setItems(List<RewardItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RewardItem item = items.get(position);
        // Free wins over claimed, and claimed over unlocked; for example, a chest item with free
        // and claimed both true shows the free label.
        int state = item.free ? R.string.reward_state_free : item.claimed ? R.string.reward_state_claimed
                : item.unlocked ? R.string.reward_state_available : R.string.reward_state_locked;
        holder.state.setText(state);
        // Free items stay fully opaque even when not unlocked; every other locked row is drawn at
        // half opacity.
        holder.itemView.setAlpha(item.unlocked || item.free ? 1f : 0.5f);
        holder.itemView.setActivated(item.highlighted);
        Picasso.get().load(CdnUrls.getLivewallpaperUrl(holder.itemView.getContext()) + "images/" + item.wallpaper.preview_por)
                .into(holder.preview);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still gets clicks;
            // getAdapterPosition returns NO_POSITION (-1) if the row was removed.
            if (itemClickListener != null) itemClickListener.onItemClick(v, holder.getAdapterPosition(), item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.reward_item_preview);
            state = itemView.findViewById(R.id.reward_item_state);
        }
    }
}
