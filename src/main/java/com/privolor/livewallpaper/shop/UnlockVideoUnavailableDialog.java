/*
 * Tells the user the unlock video is unavailable and offers a paid choice instead, showing the
 * price in pink followed by a gem image marker. The arguments supply the price and an optional
 * message string id. Clicks go to an UnlockVideoUnavailableViewModel scoped to the parent
 * fragment, not to a consumer. The parent therefore reads the choice from that shared ViewModel's
 * subject. Each button reports its choice first and then dismisses.
 */
package com.privolor.livewallpaper.shop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import animated.wallpapers.future.clock.widget.R;

public class UnlockVideoUnavailableDialog extends DialogFragment {

    /**
     * Returns 0 when there are no arguments or no price.
     */
    private int getPrice() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return 0;
        }

        return arguments.getInt("arg_price", 0);
    }

    private int getMessageId() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return -1;
        }

        return arguments.getInt("arg_message_id", -1);
    }

    private UnlockVideoUnavailableViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is built from getParentFragment(), so this dialog must be shown as a child
        // fragment to share the ViewModel with its parent.
        ViewModelProvider viewModelProvider = new ViewModelProvider(getParentFragment());
        viewModel = viewModelProvider.get(UnlockVideoUnavailableViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_unlock_video_unavailable, container);

        if (getShowsDialog()){
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    private void bindViews(View dialog) {
        TextView message = dialog.findViewById(R.id.txtMessage);
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        // The view with id close acts as a third negative button.
        View btnLockBack = dialog.findViewById(R.id.close);

        bindMessage(message);

        if (btnPositive != null){
            btnPositive.setOnClickListener(v -> {
                viewModel.onPositiveClicked();
                if (getShowsDialog()){
                    dismiss();
                }
            });
        }

        if (btnNegative != null){
            btnNegative.setOnClickListener(v -> {
                viewModel.onNegativeClicked();
                if (getShowsDialog()){
                    dismiss();
                }
            });
        }

        if (btnLockBack != null){
            btnLockBack.setOnClickListener(v -> {
                viewModel.onNegativeClicked();
                if (getShowsDialog()){
                    dismiss();
                }
            });
        }
    }

    private void bindMessage(TextView messageView) {
        int messageId = getMessageId();

        int price = getPrice();

        String priceTag = String.valueOf(price);

        // The gem drawable's resource entry name, embedded as text inside the marker.
        String rBgGem = getResources().getResourceEntryName(R.drawable.ic_wp_gem_small);

        // Example: price 50 with no message id gives the default string formatted with "50[img
        // src=ic_wp_gem_small/]".
        String messageString = getString(messageId > 0 ? messageId : R.string.detail_unlock_video_unavailable_message, priceTag + "[img src=" + rBgGem + "/]");
        messageView.setText(messageString);

        // indexOf finds the first match anywhere in the message. With price 50, the span covers
        // the two characters of the first "50".
        int highlightStart = messageString.indexOf(priceTag);
        int highlightEnd = highlightStart + priceTag.length();
        int color = ContextCompat.getColor(getContext(), R.color.text_pink);

        Spannable messageSpans = (Spannable) messageView.getText();

        messageSpans.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
