/*
 * Wraps Android Palette generation in an RxJava Single. With a bitmap, the palette is extracted
 * from the image. With a null bitmap, a palette is built from a single swatch of the fallback
 * color.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class PaletteLoader {

    public static Single<Palette> createPalette(Bitmap bitmap,
                                     int defaultPrimaryColor) {
        return Single.create(e -> {
            try {
                if (e.isDisposed()) return;

                Palette palette;
                if (bitmap == null) {    //use preset colors
                    List<Palette.Swatch> swatches = new ArrayList<>();
                    // The population of 100 only weights this swatch; as the only swatch, it
                    // becomes the palette's dominant one.
                    swatches.add(new Palette.Swatch(defaultPrimaryColor, 100));
                    palette = Palette.from(swatches);
                } else {
                    palette = Palette.from(bitmap).generate();
                }
                e.onSuccess(palette);
            } catch (Throwable ex) {
                // tryOnError does not throw when the subscriber has already disposed, so late
                // failures are dropped quietly.
                e.tryOnError(ex);
            }
        });
    }
}
