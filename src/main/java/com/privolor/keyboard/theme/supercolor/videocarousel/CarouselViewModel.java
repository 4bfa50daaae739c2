/*
 * Gives the carousel screen access to native ad streams from AdsManager, as an AndroidViewModel
 * that survives configuration changes. Both observe methods make the identical call chain, passing
 * refresh straight through, and differ only in name.
 */
package com.privolor.keyboard.theme.supercolor.videocarousel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;

import io.reactivex.Flowable;

public class CarouselViewModel extends AndroidViewModel {
    public CarouselViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public Flowable<UnifiedAdItem> observeAdsInfo(boolean refresh) {
        // The manager is looked up with the Application context that AndroidViewModel holds.
        return AdsManager.getInstance(getApplication())
                .getNativeAd()
                .getNativeAd(refresh);
    }

    public Flowable<UnifiedAdItem> observeAdsNative(boolean refresh) {
        return AdsManager.getInstance(getApplication())
                .getNativeAd()
                .getNativeAd(refresh);
    }
}
