/*
 * Keeps a deque of fresh native ads and a deque of already shown ones, and hands out one ad per
 * request. Each ad on the loader's result stream is appended to the fresh deque, and the next load
 * starts at once, one at a time, until the remote buffer size is reached. getNativeAd serves the
 * fresh head, optionally a seen ad, or waits on an IO thread for one. A served fresh ad stays at
 * the head until consumeFirst moves it to the seen deque.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdBuffer {

    /**
     * Uses the loader's shared instance without subscribing to its streams, so no result from it
     * reaches these deques.
     */
    public static final NativeAdBuffer INSTANCE = new NativeAdBuffer();
    /**
     * Copied from the clickable flag of the item last served. getSeenAd sets that flag on every
     * seen ad it returns.
     */
    private boolean lastWasSeen = false;

    private NativeAdLoader nativeLoader;
    /**
     * Any result ends the in-flight request. A failed load arrives as EmptyAdItem and starts no
     * new request. A loaded ad goes to the tail and triggers the next prefetch.
     */
    private Consumer<AdItem> onNativeLoaded = item -> {
        this.requestInFlight.set(false);
        if (item instanceof EmptyAdItem) return;
        if (item instanceof UnifiedAdItem) {
            this.freshAds.offerLast((UnifiedAdItem) item);
            prefetch();
        }
    };
    private CompositeDisposable disposables = new CompositeDisposable();

    private AtomicInteger fetchCounter = new AtomicInteger(0);
    private BlockingDeque<UnifiedAdItem> freshAds = new LinkedBlockingDeque<>();
    private Deque<UnifiedAdItem> seenAds = new ArrayDeque<>();
    private AtomicBoolean requestInFlight = new AtomicBoolean(false);
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    private AtomicInteger servedSeenAd = new AtomicInteger(0);
    private AtomicInteger servedFreshAd = new AtomicInteger(0);
    private AtomicInteger sequence = new AtomicInteger(0);

    private Consumer<AdStatus> onStatus = status -> {
        // Removal happens only for a CLICK with the option enabled after a seen ad was served. It
        // removes the head of the seen deque, which is normally the ad getSeenAd returned last.
        if (AdStatus.CLICK.equals(status) && RemoteAdConfig.isRemoveUsedAdsAfterClick() && lastWasSeen && seenAds.size() > 0) {
            seenAds.pollFirst();
        }

        // An error status also releases the in-flight flag, so prefetch can start another request.
        if (AdStatus.ERROR.equals(status)) {
            requestInFlight.set(false);
        }
    };

    private NativeAdBuffer() {
        nativeLoader = NativeAdLoader.INSTANCE;
    }

    private NativeAdBuffer(NativeBufferBuilder builder) {
        nativeLoader = new NativeAdLoader(builder.context, builder.adUnitId, builder.placement,
                builder.bufferSize, builder.personalized, builder.restricted, builder.config);
        // Both subscriptions are kept in disposables, and the buffer size given to the builder
        // reaches the loader as its adCount.
        disposables.add(nativeLoader.getResultStream().subscribe(onNativeLoaded, logError("Native Ad observer")));
        disposables.add(nativeLoader.getStatusStream().subscribe(onStatus, logError("Native Ad Status observer")));
    }

    private Observable<UnifiedAdItem> getFreshAd() {
        // Peeks without removing. It is evaluated when getNativeAd runs, so it reflects the deque
        // at that moment rather than at subscription.
        return freshAds.isEmpty() ? Observable.empty() : Observable.just(freshAds.peekFirst());
    }

    private Observable<UnifiedAdItem> awaitFreshAd() {
        return Observable.create(emitter -> {
            try {
                // takeFirst blocks until an ad is present. The ad is put straight back, so serving
                // it does not consume it; consumeFirst does that.
                UnifiedAdItem item = freshAds.takeFirst();
                freshAds.offerFirst(item);
                // Sorting ascending by valueMicros and then pushing each item to the front leaves
                // the highest value first: 10, 30, 20 sort to 10, 20, 30 and end as 30, 20, 10, so
                // 30 is served.
                if (RemoteAdConfig.isSortUsedAds()) {
                    List<UnifiedAdItem> list = new ArrayList<>(freshAds);
                    Collections.sort(list, (o1, o2) -> Long.compare(o1.valueMicros, o2.valueMicros));
                    freshAds.clear();
                    for (UnifiedAdItem adItem : list) {
                        freshAds.offerFirst(adItem);
                    }
                }

                if (emitter.isDisposed()) return; // after disposal such a callback is pointless

                emitter.onNext(freshAds.peekFirst());
                emitter.onComplete();
            } catch (InterruptedException e) {
                Log.v("AdmobNativeBuffered", "getFreshNativeWhenAvailable", e);
                if (!emitter.isDisposed()) {
                    // An interrupt ends the stream without an item.
                    emitter.onComplete();
                }
            }
        });
    }

    private Observable<UnifiedAdItem> getSeenAd() {
        if (seenAds.isEmpty()) return Observable.empty();
        // With cycling on and two or more seen ads, the head moves to the tail before the peek: A,
        // B, C becomes B, C, A, and B is served.
        if (seenAds.size() > 1 && RemoteAdConfig.isCycleUsedAdsIfNoFresh()) {
            UnifiedAdItem seenAd = seenAds.pollFirst();
            seenAds.offerLast(seenAd);
        }
        UnifiedAdItem seenAd = seenAds.peekFirst();
        if (seenAd != null) {
            seenAd.clickable = true;
        }
        return Observable.just(seenAd);
    }

    private boolean isBufferFull() {
        return freshAds.size() >= RemoteAdConfig.getNativesBufferSize();
    }

    /**
     * concat stops at the first source that emits, and firstElement keeps only that item. The seen
     * source is deferred, so cycling happens only when the fresh deque was empty.
     */
    public Flowable<UnifiedAdItem> getNativeAd(boolean canServeSeen) {
        long delay = RemoteAdConfig.getLoadIfEmptyBufferStep();
        // When both deques are empty, every delay-th call starts a prefetch: with a step of 3,
        // calls 3, 6 and 9 do and the others do not. A step of 0 or less turns this off.
        if (delay > 0) {
            if (freshAds.size() == 0 && seenAds.size() == 0) {
                long count = fetchCounter.incrementAndGet();
                if ((count % delay) == 0) {
                    prefetch();
                }
            }
        }

        Observable<UnifiedAdItem> observable;
        if (canServeSeen) {
            observable = Observable.concat(
                    getFreshAd()
                            .doOnNext(logServed("getFreshNative() - Served FRESH ad!")),
                    Observable.defer(this::getSeenAd)
                            .doOnNext(logServed("getSeenNative() - Served USED ad!")),
                    awaitFreshAd()
                            .subscribeOn(Schedulers.io()));
        } else {
            //If no seen ads to show... lets wait for a fresh one
            observable = Observable.concat(
                    getFreshAd()
                            .doOnNext(logServed("getFreshNative() - Served FRESH ad!")),
                    awaitFreshAd()
                            .subscribeOn(Schedulers.io()));
        }

        return observable.firstElement()
                .toFlowable()
                .map(adItem -> {
                    lastWasSeen = adItem.clickable;
                    return adItem;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> {
                })
                .doOnCancel(() -> {
                })
                .doOnTerminate(() -> {
                });
    }

    private void addSeenAd(UnifiedAdItem adItem) {
        if (adItem == null) return;
        // New seen ads go to the front, so without sorting the most recently consumed ad is served
        // first.
        seenAds.offerFirst(adItem);

        if (RemoteAdConfig.isSortUsedAds()) {
            List<UnifiedAdItem> list = new ArrayList<>(seenAds);
            Collections.sort(list, (o1, o2) -> Long.compare(o1.valueMicros, o2.valueMicros));
            seenAds.clear();
            for (UnifiedAdItem sortedAd : list) {
                seenAds.offerFirst(sortedAd);
            }
        }
    }

    public int nextSequence() {
        return sequence.incrementAndGet();
    }

    public void prefetch() {
        if (isBufferFull()) return;

        // compareAndSet lets only one load run at a time. The next result or error status clears
        // the flag.
        if (requestInFlight.compareAndSet(false, true)) {
            pendingRequests.incrementAndGet();
            nativeLoader.loadAd();
        }
    }

    public void consumeFirst() {
        sequence.set(0); //reset sequence
        // Removes the same head that getFreshAd and awaitFreshAd peek. On an empty deque the null
        // is ignored by addSeenAd.
        UnifiedAdItem item = freshAds.pollFirst();
        addSeenAd(item);

        prefetch();
    }

    private Consumer<Throwable> logError(String message) {
        return throwable -> Log.e("AdmobNativeBuffered", message, throwable);
    }

    // no-op hook for served ads
    private Consumer<AdItem> logServed(String message) {
        return adItem -> {
        };
    }

    public static NativeBufferBuilder builder(Context context) {
        NativeBufferBuilder builder = new NativeBufferBuilder();
        builder.setContext(context);
        return builder;
    }

    public static final class NativeBufferBuilder {
        private Context context;
        private String adUnitId;
        private String placement;
        private int bufferSize;
        private boolean personalized;
        private boolean restricted;
        private AdUnitIds config = AdUnitIds.DEFAULT;

        public NativeBufferBuilder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public NativeBufferBuilder setPersonalized(boolean personalized) {
            this.personalized = personalized;
            return this;
        }

        public NativeBufferBuilder setConfig(AdUnitIds config) {
            this.config = config;
            return this;
        }

        public NativeAdBuffer build() {
            return new NativeAdBuffer(this);
        }

        public NativeBufferBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public NativeBufferBuilder setRestricted(boolean restricted) {
            this.restricted = restricted;
            return this;
        }

        public NativeBufferBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeBufferBuilder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        private NativeBufferBuilder() {
        }
    }
}
