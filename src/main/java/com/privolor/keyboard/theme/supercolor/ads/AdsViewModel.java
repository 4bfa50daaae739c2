/*
 * Exposes a user-action stream to observers as read-only LiveData. postMainAction pushes MAIN
 * through postValue, which may be called from any thread and delivers the value on the main
 * thread.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.MainViewModel;

public class AdsViewModel extends AndroidViewModel {

    private MutableLiveData<MainViewModel.UserAction> userAction;

    public AdsViewModel(Application application) {
        super(application);

        getApplication().getString(R.string.new_ads_fb_interstitial);

        userAction = new MutableLiveData<>();
    }


    public LiveData<MainViewModel.UserAction> getUserAction() {
        return userAction;
    }

    public void postMainAction() {
        userAction.postValue(MainViewModel.UserAction.MAIN);
    }

}
