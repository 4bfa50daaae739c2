/*
 * Asks a BooleanSupplier whether code runs on the main thread and turns checked exceptions from it
 * into unchecked ones.
 */
package com.uber.autodispose.l;

import io.reactivex.functions.BooleanSupplier;

public final class AutoDisposeAndroidPlugins {

  // Custom checker; when null the checker passed by the caller is used.
  private static volatile BooleanSupplier mainThreadChecker;

  public static boolean onCheckMainThread(BooleanSupplier defaultChecker) {
    if (defaultChecker == null) throw new NullPointerException("defaultChecker == null");
    // Read once into a local, so the volatile field cannot change between the null check and the
    // call.
    BooleanSupplier localChecker = mainThreadChecker;
    try {
      return localChecker == null ? defaultChecker.getAsBoolean() : localChecker.getAsBoolean();
    } catch (Exception e) {
      // propagate always throws, so the throw null line is never reached; it ends the branch
      // without a return value.
      io.reactivex.exceptions.Exceptions.propagate(e);
      throw null;
    }
  }
}
