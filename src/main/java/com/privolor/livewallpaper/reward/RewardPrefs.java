/*
 * Keeps the daily chest timing in the private "reward_prefs" preferences: opening chests stores a
 * time, the next reward time is that time plus 24 hours, and chests may open once the clock
 * reaches it. A reward is available only when chests may open and some item from
 * ThemeSettings.getRewardItems is neither claimed nor owned. The rewards start time is written on
 * its first read and returned unchanged afterwards.
 */
package com.privolor.livewallpaper.reward;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;

import java.util.concurrent.TimeUnit;

/**
 * Daily reward state: when the chests were last opened (one open a day) and when the rewards started.
 */
public class RewardPrefs {

    private static final String KEY_LAST_CHESTS_OPEN_TIME = "last_chests_open_time";
    private static final String KEY_REWARDS_START_TIME = "rewards_start_time";
    private static final long CHESTS_COOL_DOWN = TimeUnit.HOURS.toMillis(24);

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("reward_prefs", Context.MODE_PRIVATE);
    }

    public static void setLastChestsOpenTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_CHESTS_OPEN_TIME, time).apply();
    }

    public static long getNextDailyRewardTime(Context context) {
        long last = prefs(context).getLong(KEY_LAST_CHESTS_OPEN_TIME, 0);
        // Zero means chests were never opened, so the next time is 0 and canOpenChests is true at
        // once; e.g. last = 1,000 ms gives 86,401,000 ms.
        return last == 0 ? 0 : last + CHESTS_COOL_DOWN;
    }

    public static boolean canOpenChests(Context context) {
        return System.currentTimeMillis() >= getNextDailyRewardTime(context);
    }

    /** True when every reward of the chain has been won. */
    public static boolean isDailyRewardCompleted(Context context) {
        // An empty item list counts as completed.
        for (RewardItem item : ThemeSettings.getRewardItems(context)) {
            if (!item.claimed && !item.owned) return false;
        }
        return true;
    }

    public static boolean isDailyRewardAvailable(Context context) {
        return canOpenChests(context) && !isDailyRewardCompleted(context);
    }

    public static long getRewardsStartTime(Context context) {
        long start = prefs(context).getLong(KEY_REWARDS_START_TIME, 0);
        if (start == 0) {
            start = System.currentTimeMillis();
            prefs(context).edit().putLong(KEY_REWARDS_START_TIME, start).apply();
        }
        return start;
    }
}
