/*
 * Sums the per-frame durations of an AnimationDrawable to get its total run time in milliseconds;
 * zero frames give 0.
 */
package com.privolor.keyboard.theme.utils;

import android.graphics.drawable.AnimationDrawable;

public class AnimationHelper {
    public static int getDuration(AnimationDrawable animation) {
        int total = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) total += animation.getDuration(i);
        return total;
    }
}
