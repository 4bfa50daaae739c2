/*
 * Shows recommended themes from the saved ConfigResponse and, once a non-empty list is shown,
 * slots a native ad into it. Without network, the list is hidden and a no-internet view is shown
 * instead. The ad comes from the activity-scoped MoreThemesViewModel as an AdItem. displayAd
 * dispatches it by type, inserts an isAd placeholder at position 1 and hands the inflated view to
 * the adapter. For unified ads, a countdown then runs for the configured impression time and may
 * tell AdsManager to consume the cached ad. The subscription is disposed in onStop and the timer
 * cancelled in onPause.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.supercolor.BaseFragment;
import com.privolor.keyboard.theme.supercolor.ads.AdItem;
import com.privolor.keyboard.theme.supercolor.ads.AdsManager;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdItem;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdPresenter;
import com.privolor.keyboard.theme.supercolor.ads.RemoteAdConfig;
import com.privolor.keyboard.theme.supercolor.ads.UnifiedAdItem;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class FragmentMoreThemes extends BaseFragment {

    private MoreThemesViewModel viewModel;
    private MoreThemesAdapter adapter;
    private CountDownTimer countDownTimer;

    private Disposable adDisposable;

    private FirebaseAnalytics analytics;

    String TAG = "FragmentMoreThemes";

    /**
     * Assigned only when the network is available; otherwise it stays null and loadThemes is never
     * reached.
     */
    RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_step_3;
    }

    private void displayAd(AdItem adItem) {
        Log.d(TAG, "displayAd");
        // An empty item carries no ad to inflate.
        if (adItem.isEmpty()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }
        if (!adItem.isReady()) {
            if (adItem.isNativeAd()) {
                displayAdmobNative(((NativeAdItem) adItem).nativeAd);
            } else if (adItem.isUnifiedAd()) {
                displayAdmobUnifiedNative(((UnifiedAdItem) adItem).unifiedAd);
            }
        }
    }

    private void displayAdmobNative(NativeAd nativeAd) {
        Log.d(TAG, "displayAdmobNative");
        if (adapter == null) return;
        // This is the same list instance that showThemes gave the adapter.
        List<ThemeAttrib> list = adapter.items;
        if (list == null) return;
        // With no themes there is nothing for the ad to follow, so it is dropped.
        if (list.isEmpty()) return;
        ThemeAttrib ad = new ThemeAttrib();
        ad.isAd = true;
        // Position 1 places the ad after the first theme, and an existing placeholder there is
        // reused. For example, [A,B,C] becomes [A,ad,B,C]; a second delivery sees get(1).isAd and
        // only swaps the view.
        if (list.size() < 2 || !list.get(1).isAd) adapter.items.add(1, ad);
        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        View adView = adPresenter.inflateAdView(nativeAd, R.layout.admob_big_layout_content, R.layout.admob_big_layout_app);
        adapter.setAdView(adView);
    }

    private void displayAdmobUnifiedNative(UnifiedNativeAd unifiedNativeAd) {
        Log.d(TAG, "displayAdmobNative");
        if (adapter == null) return;
        List<ThemeAttrib> list = adapter.items;
        if (list == null) return;
        if (list.isEmpty()) return;
        ThemeAttrib ad = new ThemeAttrib();
        ad.isAd = true;
        if (list.size() < 2 || !list.get(1).isAd) adapter.items.add(1, ad);
        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        View adView = adPresenter.createUnifiedAdView(unifiedNativeAd, R.layout.admob_native_more_themes);

        adapter.setAdView(adView);
        // The value from nextSequence is passed as the screen-change count that the countdown's
        // onFinish compares with the configured minimum.
        startCountdown(AdsManager.getInstance(getContext()).getNativeAd().nextSequence());
    }

    private void showThemes(List<ThemeAttrib> themes) {
        // A fresh adapter is built on every call, so an ad view set on an earlier adapter does not
        // carry over.
        adapter = new MoreThemesAdapter(themes, getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // A null or empty list still gets an adapter, but no ad is requested for it.
        boolean themesFetched = themes != null && !themes.isEmpty();
        if (themesFetched)
            loadNativeAd();
    }

    private void loadThemes() {
        ConfigResponse config = ConfigResponse.load(getContext());
        List<ThemeAttrib> themes = config.getYouMayLike();
        showThemes(themes);
    }

    private void loadNativeAd() {
        // Stored so onStop can dispose the subscription.
        adDisposable = viewModel.getMoreThemesNativeAd()
                .subscribe(adItem -> displayAd(adItem),
                        throwable -> Log.e(TAG, "getMoreThemesNativeAd", throwable));
    }

    private void startCountdown(int screenChanges) {
        // Ticks every 100 ms, but onTick is empty; only onFinish acts.
        final long interval = 100;
        long countdownTimeMillis = RemoteAdConfig.getImpressionTimeMillis();

        // cancel existing timer if created
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(countdownTimeMillis, interval) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Cached ad ready and shown N times? Request for the next ad
                if (screenChanges >= RemoteAdConfig.getMinScreenChanges()) {
                    AdsManager.getInstance(getContext()).getNativeAd().consumeFirst();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(getContext());

        // Scoped to the activity, so the ad stream outlives this fragment's recreation and is
        // shared with other fragments of the activity.
        viewModel = new ViewModelProvider(requireActivity()).get(MoreThemesViewModel.class);
    }

    @Override
    public void onPause() {

        // An ad on screen for less than the impression time is therefore never consumed.
        if (countDownTimer != null)
            countDownTimer.cancel();

        super.onPause();
    }

    @Override
    public void onStop() {
        if (adDisposable != null) {
            adDisposable.dispose();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Init Recommendations View
        if (PackageNameUtils.isNetworkAvailable(getContext())) {
            recyclerView = rootView.findViewById(R.id.rvRecommended);
            loadThemes();
        } else {
            rootView.findViewById(R.id.recyclerviewHolder).setVisibility(View.GONE);
            rootView.findViewById(R.id.noInternet).setVisibility(View.VISIBLE);
        }

        Bundle bundle = new Bundle();
        bundle.putString("Screen", "more_themes");
        // Logged on every view creation, whether or not the network was available.
        analytics.logEvent("Show_Screen", bundle);
    }
}
