/*
 * Lets the user pick paid wallpaper features with a live total price: 3D, touch effects,
 * background effects, or an all bundle. The selection is reported as a PurchaseSelection to a
 * consumer. The switches start from stored settings, and prices come from a BillingViewModel
 * scoped to this dialog. A single change listener keeps the all switch consistent with the others
 * and recomputes the total. Pressing purchase emits to a PublishSubject that the consumer hears
 * only between onResume and onPause. The instance is retained across recreation, so the consumer
 * field survives.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.billing.BillingViewModel;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class WallpaperFeaturesPurchaseDialog extends DialogFragment {

    /**
     * Immutable value emitted by the purchase button.
     */
    public static class PurchaseSelection {
        public final boolean threeDEnabled;
        public final boolean vfxTouchEnabled;
        public final boolean vfxBgEnabled;

        public PurchaseSelection(boolean threeDEnabled, boolean vfxTouchEnabled, boolean vfxBgEnabled) {
            this.threeDEnabled = threeDEnabled;
            this.vfxTouchEnabled = vfxTouchEnabled;
            this.vfxBgEnabled = vfxBgEnabled;
        }
    }

    private Consumer<PurchaseSelection> pendingResult;

    private Switch threeDSwitch;
    private Switch allSwitch;
    private Switch vfxBgSwitch;
    private Switch vfxTouchSwitch;
    private TextView totalPriceView;

    private BillingViewModel billingViewModel;

    private PublishSubject<PurchaseSelection> resultSubject = PublishSubject.create();
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * setRetainInstance keeps this instance across configuration changes, which keeps
     * pendingResult, a plain field, from being lost.
     */
    public static WallpaperFeaturesPurchaseDialog newInstance(Consumer<PurchaseSelection> pendingResult) {

        WallpaperFeaturesPurchaseDialog fragment = new WallpaperFeaturesPurchaseDialog();
        fragment.pendingResult = pendingResult;
        fragment.setRetainInstance(true);

        return fragment;
    }


    /**
     * The all switch implies 3D and touch, but background comes only from its own switch.
     */
    private void confirmPurchase() {
        PurchaseSelection purchaseSelection = new PurchaseSelection(
                threeDSwitch.isChecked() || allSwitch.isChecked(),
                vfxTouchSwitch.isChecked() || allSwitch.isChecked(),
                vfxBgSwitch.isChecked()
        );

        // The subject is not completed, so every press emits another selection.
        resultSubject.onNext(purchaseSelection);
    }

    /**
     * The total is computed from the 3D, touch and all switches as passed here.
     */
    private void updateTotalPrice() {
        String purchasePrice = billingViewModel.getTotalPrice(
                        threeDSwitch.isChecked(),
                        vfxTouchSwitch.isChecked(),
                        allSwitch.isChecked()
                );

        totalPriceView.setText(purchasePrice);
    }

    /**
     * One listener serves all four switches. Checking or unchecking all copies its state to the
     * other three, and each of those calls re-enters this listener. A change to another switch
     * turns all off when 3D or touch is off, and turns it on once both 3D and touch are on. Every
     * call ends by updating the total.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (compoundButton, b) -> {

        if (allSwitch.getId() == compoundButton.getId()) {
            threeDSwitch.setChecked(b);
            vfxTouchSwitch.setChecked(b);
            vfxBgSwitch.setChecked(b);
        }
        else {
            if (allSwitch.isChecked()) {
                if (!threeDSwitch.isChecked() || !vfxTouchSwitch.isChecked()) {
                    // The listener is detached while all is unchecked. If it stayed attached, its
                    // own callback would uncheck all three other switches.
                    allSwitch.setOnCheckedChangeListener(null);
                    allSwitch.setChecked(false);
                    allSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
                }
            }
            else if (threeDSwitch.isChecked() && vfxTouchSwitch.isChecked()) {
                // The listener stays attached here, so this re-enters through the all branch and
                // checks all three switches, background included.
                allSwitch.setChecked(true);
            }
        }

        updateTotalPrice();
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the billing state lives as long as this dialog.
        billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_features_purchase, container);

        if (getShowsDialog()){
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Unlike the other dialogs, outside touches do not cancel this one.
            getDialog().setCanceledOnTouchOutside(false);
        }

        return dialog;
    }

    @Override
    public void onPause() {
        disposables.clear();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no consumer, nothing is subscribed and purchases reach nobody; this dialog does not
        // dismiss itself.
        if (pendingResult != null) {
            Disposable disposable = resultSubject.subscribe(pendingResult, (throwable) ->{
                Log.e("WlpFeaturesPurchase", "Result", throwable);
            });
            disposables.add(disposable);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        View btnClose = view.findViewById(R.id.dialog_close);
        View btnPurchase = view.findViewById(R.id.dialog_feature_purchase);

        threeDSwitch = view.findViewById(R.id.dialog_feature_3d_switch);
        vfxTouchSwitch = view.findViewById(R.id.dialog_feature_vfx_touch_switch);
        vfxBgSwitch = view.findViewById(R.id.dialog_feature_vfx_bg_switch);
        allSwitch = view.findViewById(R.id.dialog_feature_all_switch);

        TextView threeDPrice = view.findViewById(R.id.dialog_feature_3d_price);
        TextView vfxTouchPrice = view.findViewById(R.id.dialog_feature_vfx_touch_price);
        TextView vfxBgPrice = view.findViewById(R.id.dialog_feature_vfx_bg_price);
        TextView allPrice = view.findViewById(R.id.dialog_feature_all_price);
        TextView allFullPrice = view.findViewById(R.id.dialog_feature_all_full_price);

        totalPriceView = view.findViewById(R.id.dialog_purchase_total_price);

        // Closing emits nothing; only purchase reaches the consumer.
        btnClose.setOnClickListener(v -> dismiss());
        btnPurchase.setOnClickListener(v -> confirmPurchase());

        Context context = requireContext();

        // Initial states are set before the listeners are attached, so loading stored settings
        // neither cascades nor reprices. The all switch starts on only when all three stored flags
        // are on.
        threeDSwitch.setChecked(ThemeSettings.isUnityWallpaperPreview3dEnabled(context));
        vfxTouchSwitch.setChecked(ThemeSettings.isUnityWallpaperPreviewVfxTouchEnabled(context));
        vfxBgSwitch.setChecked(ThemeSettings.isUnityWallpaperPreviewVfxBgEnabled(context));
        allSwitch.setChecked(threeDSwitch.isChecked() && vfxBgSwitch.isChecked() && vfxTouchSwitch.isChecked());

        threeDSwitch.setOnCheckedChangeListener(checkedChangeListener);
        vfxTouchSwitch.setOnCheckedChangeListener(checkedChangeListener);
        allSwitch.setOnCheckedChangeListener(checkedChangeListener);
        vfxBgSwitch.setOnCheckedChangeListener(checkedChangeListener);

        threeDPrice.setText(billingViewModel.getPrice3d());
        vfxTouchPrice.setText(billingViewModel.getPriceTouch());
        vfxBgPrice.setText(billingViewModel.getVfxBgPrice());
        allPrice.setText(billingViewModel.getAllFeaturesPrice());
        allFullPrice.setText(billingViewModel.getAllFeaturesFullPrice());

        // The listeners did not run during setup, so the total is computed once here.
        updateTotalPrice();
    }
}
