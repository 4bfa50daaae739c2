package com.privolor.livewallpaper.wallpaperpreview;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import app.vfx.VfxEffect;

import io.reactivex.i_2;

public interface VfxPreviewView {
    i_2<MotionEvent> getTouchEventStream();

    void loadTouchParticle(VfxEffect effect);

    void loadBackgroundParticles(VfxEffect bgEffect);

    Fragment fragment();
}
