/*
 * Shows a yes/no dialog built from a layout id passed in the arguments, and reports which button
 * was pressed to a consumer handed to newInstance. Each click pushes a Result into a
 * PublishSubject and then completes it. The consumer is subscribed in onResume and unsubscribed in
 * onPause, so it hears results only while the fragment is resumed. The consumer lives in a plain
 * field rather than in the arguments, so a recreated instance has none and closes itself on
 * resume.
 */
package com.privolor.livewallpaper.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import animated.wallpapers.future.clock.widget.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class SimpleDialog extends DialogFragment {

    public enum Result {
        BUTTON_POSITIVE, BUTTON_NEGATIVE
    }

    /**
     * The layout id survives recreation because it is in the arguments bundle, but pendingResult
     * is set only on this instance.
     */
    public static SimpleDialog newInstance(int layoutId, Consumer<Result> pendingResult) {
        Bundle arguments = new Bundle();
        arguments.putInt("arg_layout_id", layoutId);
        SimpleDialog fragment = new SimpleDialog();
        fragment.setArguments(arguments);
        fragment.pendingResult = pendingResult;
        return fragment;
    }

    private Consumer<Result> pendingResult;

    /**
     * Returns -1 when there are no arguments or the key is missing.
     */
    private int getLayoutId() {
        Bundle args = getArguments();
        if (args == null) {
            return -1;
        }
        return args.getInt("arg_layout_id", -1);
    }

    /**
     * A PublishSubject replays nothing, so a click made while no consumer is subscribed is never
     * delivered later.
     */
    private PublishSubject<Result> resultSubject = PublishSubject.create();
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The close and no buttons share this listener. The subject completes right after the value,
     * so later clicks emit nothing to the consumer.
     */
    private View.OnClickListener negativeClickListener = view -> {
        resultSubject.onNext(Result.BUTTON_NEGATIVE);
        resultSubject.onComplete();
        if (getShowsDialog()){
            dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() exists only when the fragment is shown as a dialog, so window setup is
        // skipped when the fragment is embedded.
        if (getShowsDialog()){
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
        }

        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the subscription made in onResume so the consumer is not called while the fragment
        // is paused.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingResult != null) {
            // A new subscription is made on each resume. A throw from the consumer is routed to
            // this handler, which logs it.
            Disposable disposable = resultSubject.subscribe(pendingResult, (throwable) ->{
                Log.e(SimpleDialog.class.getSimpleName(), "Result", throwable);
            });
            disposables.add(disposable);
        } else {
            // recreated (e.g. after a rotation): the consumer is gone and nobody would get the answer
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout may lack any of the three buttons, so each one is null-checked before it is
        // wired.
        View btnClose = view.findViewById(R.id.btnClose);
        View btnYes = view.findViewById(R.id.btnYes);
        View btnNo = view.findViewById(R.id.btnNo);

        if (btnClose != null){
            btnClose.setOnClickListener(negativeClickListener);
        }

        if (btnNo != null){
            btnNo.setOnClickListener(negativeClickListener);
        }

        if (btnYes != null){
            // Same steps as the negative listener: emit, complete, then dismiss only when shown as
            // a dialog.
            btnYes.setOnClickListener(v -> {
                resultSubject.onNext(Result.BUTTON_POSITIVE);
                resultSubject.onComplete();
                if (getShowsDialog()){
                    dismiss();
                }
            });
        }
    }
}
