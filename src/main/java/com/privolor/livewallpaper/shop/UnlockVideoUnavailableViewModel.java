/*
 * Carries the unavailable-video dialog's button choice to every holder of this ViewModel, through
 * a subject created on first use. The subject is never completed, so it can deliver a choice each
 * time the dialog is shown.
 */
package com.privolor.livewallpaper.shop;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.subjects.PublishSubject;

public class UnlockVideoUnavailableViewModel extends AndroidViewModel {

    public enum Result {
        BUTTON_POSITIVE, BUTTON_NEGATIVE
    }

    public UnlockVideoUnavailableViewModel(Application application) {
        super(application);
    }

    private PublishSubject<Result> resultSubject;

    /**
     * Lazy, so every caller gets the same subject for this ViewModel's lifetime.
     */
    public PublishSubject<Result> getResultSubject() {
        if (resultSubject == null) {
            resultSubject = PublishSubject.create();
        }

        return resultSubject;
    }

    void onNegativeClicked() {
        getResultSubject().onNext(Result.BUTTON_NEGATIVE);
    }

    void onPositiveClicked() {
        getResultSubject().onNext(Result.BUTTON_POSITIVE);
    }
}
