/*
 * Base for disposables whose cleanup must happen on the Android main thread. Subclasses put that
 * cleanup in onDispose.
 */
package com.uber.autodispose.l.b;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MainThreadDisposable implements Disposable {
    private final AtomicBoolean c = new AtomicBoolean();

    @Override
    public final void dispose() {
        // compareAndSet lets only the first dispose call run onDispose, even when several threads
        // call at once. Later calls do nothing.
        if (c.compareAndSet(false, true)) {
            // onDispose() always runs on the main thread
            if (AutoDisposeAndroidUtil.isMainThread()) {
                onDispose();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(this::onDispose);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return c.get();
    }

    protected abstract void onDispose();
}
