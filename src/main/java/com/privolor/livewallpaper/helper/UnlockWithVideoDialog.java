/*
 * Asks whether to unlock an item by watching a video, and reports the choice through the same
 * Result type as SimpleDialog. The layout is fixed; only the message varies, taken from a string
 * id in the arguments or from a formatted default. The positive button does not close the dialog.
 * It switches into an unlocking state that disables the button, shows a loading view and blocks
 * back and outside-touch cancellation, then emits the result. The consumer is subscribed on resume
 * and dropped on pause, and a recreated instance without a consumer dismisses itself.
 */
package com.privolor.livewallpaper.helper;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import animated.wallpapers.future.clock.widget.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class UnlockWithVideoDialog extends DialogFragment {

    /**
     * Only the message id goes into the arguments. The consumer is held in a field and is lost if
     * the fragment is recreated.
     */
    public static UnlockWithVideoDialog newInstance(int messageId, Consumer<SimpleDialog.Result> pendingResult) {
        Bundle arguments = new Bundle();
        arguments.putInt("arg_message_id", messageId);
        UnlockWithVideoDialog fragment = new UnlockWithVideoDialog();
        fragment.setArguments(arguments);
        fragment.pendingResult = pendingResult;
        return fragment;
    }

    /**
     * -1 means no message id, and bindViews then falls back to the default text.
     */
    private int getMessageId() {
        Bundle args = getArguments();
        if (args == null) {
            return -1;
        }
        return args.getInt("arg_message_id", -1);
    }

    /**
     * Set in bindViews. It is null if the layout lacks the loading parent, which showLoading and
     * hideLoading both tolerate.
     */
    private ViewGroup loadingContainer;

    /**
     * Supplies the name that is formatted into the default message in bindViews.
     */
    private String getShortname() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }
        return args.getString("arg_shortname", "");
    }

    private PublishSubject<SimpleDialog.Result> resultSubject = PublishSubject.create();
    private CompositeDisposable disposables = new CompositeDisposable();
    private Consumer<SimpleDialog.Result> pendingResult;

    /**
     * Used by both the negative and close buttons. These dismiss right away, unlike the positive
     * button.
     */
    private View.OnClickListener negativeClickListener = view -> {
        resultSubject.onNext(SimpleDialog.Result.BUTTON_NEGATIVE);
        resultSubject.onComplete();
        if (getShowsDialog()){
            dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog is needed so that back presses can be swallowed while isUnlocking is
        // set.
        return new Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!isUnlocking){
                    // client clicked the back key or gesture back.
                    super.onBackPressed();
                }

            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_unlock_with_video, container);

        // Outside-touch cancellation starts enabled here and is turned off by the positive click.
        if (getShowsDialog()){
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
        }

        return dialog;
    }

    @Override
    public void onPause() {
        // Disposes the onResume subscription. The subject keeps its state, so a completed subject
        // signals completion at once to the next subscriber.
        disposables.clear();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingResult != null) {
            Disposable disposable = resultSubject.subscribe(pendingResult, (throwable) ->{
                Log.e(UnlockWithVideoDialog.class.getSimpleName(), "Result", throwable);
            });
            disposables.add(disposable);
        } else {
            // recreated (e.g. after a rotation): the consumer is gone and nobody would get the answer
            dismiss();
        }
    }

    private void bindViews(View dialog){
        TextView msgText = dialog.findViewById(R.id.txtMessage);
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        ImageView btnClose = dialog.findViewById(R.id.btnClose);

        loadingContainer = dialog.findViewById(R.id.unlock_video_loading_parent);

        // The loading view starts hidden and is shown only after the positive click.
        hideLoading();

        String shortname = getShortname();
        int messageId = getMessageId();
        // The default text is detail_unlock_message with the short name substituted. It is used
        // whenever messageId is not positive; for example, -1 from missing arguments selects it.
        String defaultMessage = String.format(getString(R.string.detail_unlock_message), shortname);
        msgText.setText(messageId > 0 ? getString(messageId) : defaultMessage);

        if (btnPositive != null){
            btnPositive.setOnClickListener(v -> {
                // The steps run in order: disable the button so it cannot be tapped again, set
                // isUnlocking so onBackPressed ignores back, stop outside-touch cancel, and show
                // loading before emitting.
                btnPositive.setEnabled(false);
                isUnlocking = true;
                getDialog().setCanceledOnTouchOutside(false);

                showLoading();

                // Emits and completes without dismissing, so the dialog stays open in its loading
                // state.
                resultSubject.onNext(SimpleDialog.Result.BUTTON_POSITIVE);
                resultSubject.onComplete();
            });
        }

        if (btnNegative != null){
            btnNegative.setOnClickListener(negativeClickListener);
        }

        if (btnClose != null){
            btnClose.setOnClickListener(negativeClickListener);
        }
    }

    /**
     * Only the positive click sets this, and nothing here resets it. Once it is true, back presses
     * are ignored for the rest of this dialog's life.
     */
    private boolean isUnlocking;

    private void showLoading() {
        if (loadingContainer == null) {
            return;
        }

        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingContainer == null) {
            return;
        }

        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
