/*
 * Converts density-independent pixels to pixels with the display density; 16 dp at density 2.0
 * gives 32 px.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
