/*
 * Interface for the preview screen: it supplies touch events as a stream, loads touch and
 * background effects, and exposes its Fragment.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import app.vfx.VfxEffect;

import io.reactivex.Flowable;

public interface VfxPreviewView {
    Flowable<MotionEvent> getTouchEventStream();

    void loadTouchParticle(VfxEffect effect);

    void loadBackgroundParticles(VfxEffect bgEffect);

    Fragment fragment();
}
