/*
 * Subscribes once, at construction, to the native ad stream from AdsManager and copies each ad
 * into LiveData for the screen. The subscription lasts until onCleared disposes it.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class CustomizationViewModel extends AndroidViewModel {

    private final MutableLiveData<AdItem> nativeAd = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showLoading = new MutableLiveData<>();
    private final Disposable adDisposable;

    public CustomizationViewModel(Application application) {
        super(application);
        // An error is only logged, and it ends the subscription, so no later ads arrive.
        adDisposable = getAdStream().subscribe(nativeAd::setValue, e -> Log.e("CustomizationVM", "native ad", e));
    }

    public LiveData<AdItem> getNativeAd() {
        return nativeAd;
    }

    public LiveData<Boolean> getShowLoading() {
        return showLoading;
    }

    public Flowable<AdItem> getAdStream() {
        // cast fails the stream with ClassCastException if an emitted item is not an AdItem. Each
        // call builds a new chain.
        return AdsManager.getInstance(getApplication()).getNativeAd().getNativeAd(true).cast(AdItem.class);
    }

    @Override
    protected void onCleared() {
        adDisposable.dispose();
    }
}
