/*
 * Shows a copy of the given themes. Ordinary rows are bound from the item layout with a preview
 * loaded from the CDN. Rows flagged isAd are empty frames that host the single ad view set through
 * setAdView. Clicking a theme row opens the download for its shortname.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * "You may like" keyboard themes; a row marked {@code isAd} shows the ad view. A click opens the theme's download.
 */
public class MoreThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_THEME = 0;
    private static final int TYPE_AD = 1;

    public List<ThemeAttrib> items;
    private final FragmentActivity activity;
    private View adView;

    public MoreThemesAdapter(List<ThemeAttrib> items, FragmentActivity activity) {
        // Copied, so later changes to the caller's list don't show here; null gives an empty list.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        this.activity = activity;
    }

    public void setAdView(View adView) {
        this.adView = adView;
        // Rebinding every row lets ad rows already on screen pick up the new view.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isAd ? TYPE_AD : TYPE_THEME;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get a bare frame, which is filled at bind time.
        View view = viewType == TYPE_AD ? new FrameLayout(parent.getContext())
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_theme, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThemeAttrib item = items.get(position);
        if (item.isAd) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // Clears whatever a recycled frame held before.
            frame.removeAllViews();
            if (adView != null) {
                // A view may have only one parent, and addView throws if it already has one. With
                // several ad rows, the view moves to the last one bound.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                frame.addView(adView);
            }
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.more_theme_name)).setText(item.shortname);
        ImageView preview = holder.itemView.findViewById(R.id.more_theme_preview);
        if (item.preview != null && !item.preview.isEmpty()) {
            // For preview p, the URL is the CDN base URL, then images/, then p.
            Picasso.get().load(CdnUrls.getBaseUrl(activity) + "images/" + item.preview)
                    .placeholder(R.drawable.image_loading_placeholder).into(preview);
        } else {
            preview.setImageResource(R.drawable.image_loading_placeholder);
        }
        // Setting the listener on every bind replaces the one left from the row's previous item.
        holder.itemView.setOnClickListener(v -> Main.openThemeDownload(activity, item.shortname));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
