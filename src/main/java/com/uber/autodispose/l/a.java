package com.uber.autodispose.l;

import io.reactivex.v.c_2;

public final class a {

  // Custom checker; when null the checker passed by the caller is used.
  private static volatile c_2 a_4;

  public static boolean a(c_2 defaultChecker) {
    if (defaultChecker == null) throw new NullPointerException("defaultChecker == null");
    c_2 localChecker = a_4;
    try {
      return localChecker == null ? defaultChecker.a() : localChecker.a();
    } catch (Exception e) {
      io.reactivex.exceptions.a.a(e);
      throw null;
    }
  }
}
