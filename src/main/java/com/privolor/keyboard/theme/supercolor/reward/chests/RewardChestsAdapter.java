/*
 * Shows four chests in a list and runs the reveal of each one. A tap, or a reveal asked for by the
 * hosting dialog, plays a shake and then a squash animation, and swaps the chest for an
 * empty-chest image or a wallpaper preview. openChest notifies the listener as soon as the
 * animation starts, but the opened position is only recorded when the squash ends, and then every
 * row is rebound from openedPositions. Until two chests have finished opening, a tap opens a chest
 * directly. After that, a tap on a closed chest only goes to onChestSelected, and the chest opens
 * when revealChest marks it pending and the rebind finds it.
 */
package com.privolor.keyboard.theme.supercolor.reward.chests;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;

import java.util.ArrayList;
import java.util.List;

public class RewardChestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Animator sets of the chest currently opening. playOpenAnimation replaces the list on each
     * open and the squash set is appended when the shake ends, so cancelAnimations reaches only
     * the latest open.
     */
    List<AnimatorSet> animatorSets;
    private Context context;
    private RewardChestsListener listener;
    private ColorMatrixColorFilter grayscaleFilter;

    /**
     * Positions whose squash animation has finished, in finish order; its size decides when
     * secondOpenDone turns on, and rebinding shows these positions as opened.
     */
    private ArrayList<Integer> openedPositions = new ArrayList<>();
    private boolean hasChests = false;
    /**
     * Set once two chests have finished opening; from then on closed chests are drawn with the
     * closed-chest image and a tap goes to the listener instead of opening the chest.
     */
    private boolean secondOpenDone = false;
    /**
     * False from the start of an open animation until its squash ends, so only one chest animates
     * at a time and taps in between are ignored.
     */
    private boolean canTapChests = true;

    /**
     * Wallpapers won in this adapter, passed as the first argument of onChestPrizeRevealed.
     */
    private int claimedCount = 0;

    /**
     * Whether any opened chest held a wallpaper; prizeText reads it.
     */
    private boolean prizeWon = false;
    private List<RewardItem> rewards;
    /**
     * Position to open on its next bind.
     */
    private int pendingPosition = -1;

    /**
     * When rewards is non-empty it must hold an item for each of the four positions, since binding
     * calls rewards.get(position); an empty list draws every chest gray and sets no click handler.
     */
    RewardChestsAdapter(Context context, RewardChestsListener listener, List<RewardItem> rewards) {
        this.context = context;
        this.listener = listener;
        this.hasChests = !rewards.isEmpty();
        this.rewards = rewards;

        // Saturation 0 turns the chest image grayscale; the filter is built once and reused for
        // every gray bind.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_reward_chest, parent, false);
        return new RewardChestsAdapter.ChestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChestViewHolder viewHolder = (ChestViewHolder) holder;

        if (!hasChests) {
            // all gray
            viewHolder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestclosed));
            viewHolder.chestImage.setColorFilter(grayscaleFilter);
            return;
        } else {
            // Holders are recycled, so each bind first resets the views to the closed state; a
            // holder that last showed a wallpaper would otherwise keep showing it.
            viewHolder.chestImage.setVisibility(View.VISIBLE);
            viewHolder.chestImage.clearColorFilter();
            viewHolder.wallpaperView.setVisibility(View.INVISIBLE);
            viewHolder.prizeText.setVisibility(View.INVISIBLE);
        }

        // open chests?
        final RewardItem reward = rewards.get(position);
        if (openedPositions.contains(position)) {
            viewHolder.prizeText.setVisibility(View.VISIBLE);
            // Empty rewards show the empty chest and label; wallpaper rewards hide the chest and
            // show the preview loaded from the CDN images path.
            if (reward.wallpaper.isEmpty()) {
                viewHolder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestempty));
                viewHolder.prizeText.setText("EMPTY");
            } else {
                String imageUrl = CdnUrls.getLivewallpaperUrl(context) + "images/" + reward.wallpaper.preview_por;
                Picasso.get().load(imageUrl).into(viewHolder.wallpaperPreview);
                viewHolder.prizeText.setText("WALLPAPER");
                viewHolder.chestImage.setVisibility(View.INVISIBLE);
                viewHolder.wallpaperView.setVisibility(View.VISIBLE);
            }
        } else if (secondOpenDone) {
            viewHolder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestclosed));
        }

        // click
        holder.itemView.setOnClickListener(v -> {
            if (!canTapChests || openedPositions.contains(position)) return;
            if (secondOpenDone) {
                // no action unless popup will be accepted to watch video. Control is in Dialog.
                if (listener != null) listener.onChestSelected(position);
            } else {
                openChest(viewHolder, reward, position);
            }
        });
        // Cleared before opening so the notifyDataSetChanged at the end of the animation does not
        // open the same chest a second time.
        if (pendingPosition == position) {
            pendingPosition = -1;
            openChest(viewHolder, reward, position);
        }
    }

    /**
     * Starts the animation, then at once tells the listener what the chest holds, before the
     * animation ends; a wallpaper also sets prizeWon and raises claimedCount here.
     */
    private void openChest(ChestViewHolder viewHolder, RewardItem reward, int position) {
        playOpenAnimation(viewHolder, reward, position);

        // notify listener
        if (reward.wallpaper.isEmpty()) {
            if (listener != null) {
                listener.onEmptyChestOpened();
            }
        } else {
            prizeWon = true;
            claimedCount++;
            if (listener != null) {
                listener.onWallpaperWon(reward);
            }
        }
    }

    /**
     * Returns "Nothing" when no wallpaper was won, otherwise a newline followed by the
     * free-wallpaper text; the dialog lowercases it and compares it with "nothing" to choose its
     * lose or win message.
     */
    private String prizeText() {
        String prizesText = "";
        if (prizeWon) {
            prizesText += "\n" + "1 Free Wallpaper (check gallery)";
        } else {
            prizesText += "Nothing";
        }
        return prizesText;
    }

    /**
     * Shakes the chest in six 100 ms rotation steps (0 to 4, swinging between 4 and -4, back to 0,
     * so 600 ms in all), then swaps in the prize view and squashes it vertically to 0.8 and back
     * in two 150 ms steps. The preview starts loading before the shake so it has time to arrive
     * before the swap.
     */
    private void playOpenAnimation(ChestViewHolder holder, RewardItem reward, int position) {
        // disable clicks
        canTapChests = false;

        animatorSets = new ArrayList<>();

        // preload wallpaper preview
        final boolean hasPrize = !reward.wallpaper.isEmpty();
        if (hasPrize) {
            String imageUrl = CdnUrls.getLivewallpaperUrl(context) + "images/" + reward.wallpaper.preview_por;
            Picasso.get().load(imageUrl).into(holder.wallpaperPreview);
        }

        // rotate image
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSets.add(animatorSet);
        animatorSet.playSequentially(
                ObjectAnimator.ofFloat(holder.chestImage, "rotation", 0, 4f).setDuration(100),
                ObjectAnimator.ofFloat(holder.chestImage, "rotation", 4, -4).setDuration(100),
                ObjectAnimator.ofFloat(holder.chestImage, "rotation", -4, 4).setDuration(100),
                ObjectAnimator.ofFloat(holder.chestImage, "rotation", 4, -4).setDuration(100),
                ObjectAnimator.ofFloat(holder.chestImage, "rotation", -4, 4).setDuration(100),
                ObjectAnimator.ofFloat(holder.chestImage, "rotation", 4, 0).setDuration(100)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // swap the chest image for the prize view.
                View prizeView = holder.chestImage;
                if (hasPrize) {
                    holder.chestImage.setVisibility(View.INVISIBLE);
                    holder.wallpaperView.setVisibility(View.VISIBLE);
                    prizeView = holder.wallpaperView;
                } else {
                    // set empty image right after rotation
                    holder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestempty));
                }

                // short vertical squash
                AnimatorSet squashSet = new AnimatorSet();
                animatorSets.add(squashSet);

                List<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(prizeView, "scaleY", 0.8f).setDuration(150));
                animators.add(ObjectAnimator.ofFloat(prizeView, "scaleY", 1.0f).setDuration(150));
                // With a prize the squash runs on the wallpaper view, and a final step sets the
                // hidden chest's scaleY to 1.
                if (hasPrize) {
                    animators.add(ObjectAnimator.ofFloat(holder.chestImage, "scaleY", 1.0f));
                }

                squashSet.playSequentially(animators);

                squashSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The open counts only now; from the second finished open on, every
                        // further finish reports claimedCount and the prize text to the listener.
                        openedPositions.add(position);
                        if (openedPositions.size() >= 2) {
                            secondOpenDone = true;
                            if (listener != null) {
                                listener.onChestPrizeRevealed(claimedCount, prizeText());
                            }
                        }
                        // Rebinding all rows draws opened chests in their final state and, after
                        // the second open, redraws the remaining closed chests.
                        canTapChests = true;
                        // notify on all items to refresh.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                squashSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    void revealChest(int position) {
        pendingPosition = position;
        // rebind so the pending chest gets opened
        notifyItemChanged(position);
    }

    /**
     * Listeners are removed before cancel because AnimatorSet.cancel also calls onAnimationEnd,
     * which would otherwise swap views, record the open and notify the adapter after the dialog's
     * view is gone.
     */
    void cancelAnimations() {
        if (animatorSets != null) {
            for (AnimatorSet set : animatorSets) {
                if (set != null && set.isRunning()) {
                    set.removeAllListeners();
                    set.cancel();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always four chests; the dialog pads its rewards list to this size.
        return 4;
    }

    /**
     * Callbacks to the hosting dialog: onChestSelected for taps after the second open,
     * onEmptyChestOpened and onWallpaperWon when an open starts, and onChestPrizeRevealed when an
     * open finishes, from the second one on.
     */
    interface RewardChestsListener {
        void onChestSelected(int position);

        void onEmptyChestOpened();

        void onChestPrizeRevealed(int prizeIdx, String prizeText);

        void onWallpaperWon(RewardItem reward);
    }

    /**
     * Caches, for one chest row, the chest image, the wallpaper preview container and its image,
     * and the prize label.
     */
    public static class ChestViewHolder extends RecyclerView.ViewHolder {

        ImageView chestImage;
        View wallpaperView;
        ImageView wallpaperPreview;
        TextView prizeText;

        ChestViewHolder(View itemView) {
            super(itemView);
            chestImage = itemView.findViewById(R.id.chest);
            wallpaperView = itemView.findViewById(R.id.wallpaperView);
            wallpaperPreview = itemView.findViewById(R.id.wallpaperPreview);
            prizeText = itemView.findViewById(R.id.prize);
        }
    }
}
