package com.privolor.keyboard.theme.supercolor.helper.j;

import android.graphics.Bitmap;

import d.p.a.b;

import io.reactivex.p;

import java.util.ArrayList;
import java.util.List;

public class PaletteLoader {

    public static p<b> createPalette(Bitmap bitmap,
                                     int defaultPrimaryColor) {
        return p.e(e -> {
            try {
                if (e.e()) return;

                b palette;
                if (bitmap == null) {    //use preset colors
                    List<b.e_2> swatches = new ArrayList<>();
                    swatches.add(new b.e_2(defaultPrimaryColor, 100));
                    palette = b.c(swatches);
                } else {
                    palette = b.b(bitmap).b();
                }
                e.a(palette);
            } catch (Throwable ex) {
                e.d(ex);
            }
        });
    }
}
