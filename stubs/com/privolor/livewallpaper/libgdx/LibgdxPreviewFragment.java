// Stand-in for the LibGDX wallpaper engine's preview fragment (reached by class name from WallpaperPreviewFragment);
// the engine is not rebuilt: this shows the wallpaper's preview image and keeps the effects it is handed.
package com.privolor.livewallpaper.libgdx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.wallpaperpreview.VfxPreviewView;
import com.squareup.picasso.Picasso;

import app.vfx.VfxEffect;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

public class LibgdxPreviewFragment extends Fragment implements VfxPreviewView {

    public VfxEffect touchEffect = VfxEffect.NONE, backgroundEffect = VfxEffect.NONE;
    private final PublishSubject<MotionEvent> touches = PublishSubject.create();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(requireContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnTouchListener((v, event) -> { touches.onNext(event); return true; });
        String pkg = requireArguments().getString("arg_wallpaper_packagename", "");
        String shortname = PackageNameUtils.getShortnameFromFullPackageName(pkg);
        if (WaveApp.wallpapers != null) for (AppAttrib app : WaveApp.wallpapers) {
            if (shortname.equals(app.shortname) && app.preview_por != null) {
                Picasso.get().load(CdnUrls.getBaseUrl(requireContext()) + "livewallpaper/images/" + app.preview_por).into(image);
            }
        }
        return image;
    }

    @Override
    public Flowable<MotionEvent> getTouchEventStream() {
        return touches.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void loadTouchParticle(VfxEffect effect) {
        touchEffect = effect;
    }

    @Override
    public void loadBackgroundParticles(VfxEffect bgEffect) {
        backgroundEffect = bgEffect;
    }

    @Override
    public Fragment fragment() {
        return this;
    }
}
