package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.t;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.MainViewModel;

public class AdsViewModel extends AndroidViewModel {

    private t<MainViewModel.UserAction> userAction;

    public AdsViewModel(Application application) {
        super(application);

        f().getString(R.string.new_ads_fb_interstitial);

        userAction = new t<>();
    }


    public LiveData<MainViewModel.UserAction> getUserAction() {
        return userAction;
    }

    public void postMainAction() {
        userAction.k(MainViewModel.UserAction.MAIN);
    }

}
