/*
 * Gives the more-themes screen the native ad stream of the shared AdsManager, with each emitted
 * item cast to AdItem.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;

import io.reactivex.Flowable;

public class MoreThemesViewModel extends AndroidViewModel {

    public MoreThemesViewModel(Application application) {
        super(application);
    }

    /**
     * Builds a new stream on each call; an emission that is not an AdItem ends the stream with a
     * ClassCastException.
     */
    public Flowable<AdItem> getMoreThemesNativeAd() {
        return AdsManager.getInstance(getApplication()).getNativeAd().getNativeAd(true).cast(AdItem.class);
    }
}
