package com.privolor.keyboard.theme.supercolor.reward;

import com.privolor.livewallpaper.data.AppAttrib;

/**
 * One reward of the daily chain (a live wallpaper), stored as JSON by ThemeSettings.
 */
public class RewardItem {

    public static final RewardItem EMPTY = new RewardItem(AppAttrib.EMPTY);

    public AppAttrib wallpaper;
    public boolean claimed;
    public boolean free;
    public boolean unlocked;
    public boolean highlighted;
    public boolean downloaded;
    public boolean owned;
    public boolean finished;
    public long deadline;
    public long claimedAt;
    public long nextTime;

    public RewardItem(AppAttrib wallpaper) {
        this.wallpaper = wallpaper;
    }
}
