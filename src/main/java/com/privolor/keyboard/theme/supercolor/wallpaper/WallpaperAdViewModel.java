/*
 * Builds one native ad loader when the view model is created, starts its load at once, and relays
 * its results through a MediatorLiveData that the screen observes. The shared observer forwards
 * only non-empty ad items. On an empty or null result it attaches a loader only when none is
 * stored, because createDetailAd reuses any existing instance.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdUnitIds;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdLoader;
import com.privolor.keyboard.theme.utils.AdFlags;

public class WallpaperAdViewModel extends AndroidViewModel {

    private NativeAdLoader detailAd;
    private MediatorLiveData<AdItem> adLiveData;
    private final Observer<AdItem> adObserver = new Observer<AdItem>() {
        @Override
        public void onChanged(AdItem adItem) {

            // postValue is used rather than setValue, so a result that arrives off the main thread
            // still reaches observers, later, on the main thread.
            if(adItem != null && !adItem.isEmpty()) {
                adLiveData.postValue(adItem);

            } else {
                if(detailAd == null) {
                    adLiveData.addSource(createDetailAd(), adObserver);
                }
            }
        }
    };

    public WallpaperAdViewModel(Application application) {
        super(application);

        final String fb_ad = getString(R.string.new_ads_fb_native_wallpaper);
        detailAd = createDetailAd();
        adLiveData = new MediatorLiveData<>();
        // MediatorLiveData only observes its sources while it has an active observer, so the
        // loader's results start flowing once the screen observes getAdLiveData.
        adLiveData.addSource(detailAd, adObserver);
    }


    /**
     * Builds the loader lazily, once. While detailAd is set, the same instance is returned and no
     * second load starts. The consent flags are read only at creation, so a later consent change
     * does not reach an existing loader.
     */
    private NativeAdLoader createDetailAd() {
        if(detailAd == null) {
            AdUnitIds.Builder idsBuilder = AdUnitIds.newBuilder();
            idsBuilder.setPrimaryId("detail_lw");
            detailAd = new NativeAdLoader(getApplication(),
                    getString(R.string.admob_native_set_wallpaper),
                    "admob_native_set_wallpaper",
                    1,
                    AdFlags.hasPersonalizedAdsConsent(getApplication()),
                    AdFlags.isRestrictedDataProcessing(getApplication()),
                    idsBuilder.build());

            detailAd.loadAd();
        }
        return detailAd;
    }

    private String getString(int res) {
        return getApplication().getString(res);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    LiveData<AdItem> getAdLiveData() {
        return adLiveData;
    }
}
