package com.uber.autodispose.l.b;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class d_2 implements Disposable {
    private final AtomicBoolean c = new AtomicBoolean();

    @Override
    public final void dispose() {
        if (c.compareAndSet(false, true)) {
            // b() always runs on the main thread
            if (c_2.a()) {
                b();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(this::b);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return c.get();
    }

    protected abstract void b();
}
