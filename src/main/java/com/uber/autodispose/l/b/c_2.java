package com.uber.autodispose.l.b;

import android.os.Looper;

import com.uber.autodispose.mainthread.a;

public class c_2 {
    private static final io.reactivex.v.c_2 a_4 = () -> Looper.myLooper() == Looper.getMainLooper();

    public static boolean a() {
        return a.a(a_4);
    }
}
