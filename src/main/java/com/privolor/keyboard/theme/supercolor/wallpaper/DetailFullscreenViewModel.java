/*
 * Holds an optional native ad loader for a fullscreen detail screen and offers its results two
 * ways: as LiveData through a MediatorLiveData, and as an RxJava Flowable taken from the loader's
 * result stream.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdLoader;

import io.reactivex.Flowable;

public class DetailFullscreenViewModel extends AndroidViewModel {
    private static final String TAG = "DetailFullscreenVM";
    private NativeAdLoader detailAd;

    private MediatorLiveData<AdItem> adLiveData = new MediatorLiveData<>();

    public DetailFullscreenViewModel(Application application) {
        super(application);
    }

    public LiveData<AdItem> getAdLiveData() {
        return adLiveData;
    }

    /**
     * While detailAd is null this returns Flowable.empty(), so subscribers get onComplete with no
     * ad instead of a null stream.
     */
    public Flowable<AdItem> loadDetailAd() {
        if(detailAd == null) {
            return Flowable.empty();
        }
        return detailAd.getResultStream();
    }

    /**
     * Returns early while the current loader reports it is loading; otherwise detaches that loader
     * from adLiveData so its later results stop reaching observers.
     */
    void refreshDetailAd() {

        if(detailAd != null && detailAd.isLoading()) {
            Log.d(TAG, "refreshDetailAd - already in loading. Skipping.");
            return;
        }

        if(detailAd != null) {
            adLiveData.removeSource(detailAd);
        }
        Log.d(TAG, "refreshDetailAd - ad request");
    }
}
