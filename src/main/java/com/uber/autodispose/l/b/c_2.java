package com.uber.autodispose.l.b;

import android.os.Looper;

import com.uber.autodispose.l.a;

public class c_2 {
    private static final io.reactivex.functions.BooleanSupplier a_4 = () -> Looper.myLooper() == Looper.getMainLooper();

    public static boolean a() {
        return a.a(a_4);
    }
}
