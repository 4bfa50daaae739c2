package com.uber.autodispose.l;

import io.reactivex.functions.BooleanSupplier;

public final class a {

  // Custom checker; when null the checker passed by the caller is used.
  private static volatile BooleanSupplier a_4;

  public static boolean a(BooleanSupplier defaultChecker) {
    if (defaultChecker == null) throw new NullPointerException("defaultChecker == null");
    BooleanSupplier localChecker = a_4;
    try {
      return localChecker == null ? defaultChecker.getAsBoolean() : localChecker.getAsBoolean();
    } catch (Exception e) {
      io.reactivex.exceptions.Exceptions.propagate(e);
      throw null;
    }
  }
}
