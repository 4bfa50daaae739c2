/*
 * Picasso Target that forwards one image load to an RxJava SingleEmitter. A loaded bitmap becomes
 * onSuccess, and a failure becomes an error. In both cases, and on disposal through the emitter's
 * cancellable, the Callback is told the target finished so its owner can cancel and release it.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.SingleEmitter;

public class PicassoTarget implements Target {
    private SingleEmitter<Bitmap> emitter;
    private Callback callback;

    public PicassoTarget(SingleEmitter<Bitmap> emitter, Callback callback) {
        this.emitter = emitter;
        this.callback = callback;
        emitter.setCancellable(() -> {
            PicassoTarget.this.callback.onFinished(PicassoTarget.this);
        });
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // Picasso's exception is replaced with a generic message, so the cause is not passed on.
        emitter.tryOnError(new Throwable("Error loading preview image"));
        callback.onFinished(this);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        emitter.onSuccess(bitmap);
        callback.onFinished(this);
    }

    interface Callback {
        void onFinished(Target target);
    }
}
