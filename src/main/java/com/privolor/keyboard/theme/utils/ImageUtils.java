/*
 * Looks up a drawable by resource name in the app's own package and sets it as an ImageView's
 * background or image; getIdentifier yields 0 when no drawable has that name.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.widget.ImageView;

public class ImageUtils {
    /** Sets the named drawable (an animation-list) as the view's background. */
    public static void loadAnimation(Context context, ImageView view, String name) {
        view.setBackgroundResource(getDrawableId(context, name));
    }

    public static void loadImage(Context context, ImageView view, String name) {
        view.setImageResource(getDrawableId(context, name));
    }

    private static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
