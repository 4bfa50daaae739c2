/*
 * Subscribes once, at construction, to the shared native ad stream and republishes each ad through
 * LiveData, so observers get the latest ad again after a configuration change. The subscription is
 * disposed when the view model is cleared.
 */
package com.privolor.keyboard.theme.supercolor.premiumapp;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class PremiumAppViewModel extends AndroidViewModel {

    private final MutableLiveData<AdItem> adLiveData = new MutableLiveData<>();
    private final Disposable adDisposable;

    public PremiumAppViewModel(Application application) {
        super(application);
        // LiveData.setValue accepts only main-thread calls, so ads must arrive on that thread; a
        // stream error is only logged and ends the subscription.
        adDisposable = getAdStream().subscribe(adLiveData::setValue, e -> Log.e("PremiumAppVM", "native ad", e));
    }

    public LiveData<AdItem> getAdLiveData() {
        return adLiveData;
    }

    public Flowable<AdItem> getAdStream() {
        return AdsManager.getInstance(getApplication()).getNativeAd().getNativeAd(true).cast(AdItem.class);
    }

    @Override
    protected void onCleared() {
        adDisposable.dispose();
    }
}
