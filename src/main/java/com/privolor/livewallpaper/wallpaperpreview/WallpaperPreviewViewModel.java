/*
 * Starts one config fetch from VfxConfigRepository when the view model is built and posts each
 * emitted VfxServerConfig to LiveData that the screen observes; errors are only logged, and the
 * subscription is disposed when the view model is cleared.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.privolor.livewallpaper.data.VfxServerConfig;

import io.reactivex.disposables.Disposable;

/** The server VFX list, loaded once through VfxConfigRepository (cached copy when the server fails). */
public class WallpaperPreviewViewModel extends AndroidViewModel {

    private final MutableLiveData<VfxServerConfig> vfxConfig = new MutableLiveData<>();
    private final Disposable disposable;

    public WallpaperPreviewViewModel(@NonNull Application application) {
        super(application);
        // postValue is used so that emissions from any thread reach observers on the main thread.
        disposable = new VfxConfigRepository(application).fetchConfig()
                .subscribe(vfxConfig::postValue, e -> Log.e("WallpaperPreviewVM", "fetchConfig", e));
    }

    public LiveData<VfxServerConfig> getVfxConfig() {
        return vfxConfig;
    }

    @Override
    protected void onCleared() {
        disposable.dispose();
    }
}
