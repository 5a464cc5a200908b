// Stand-in for the host platform's com.intellij.openapi.util.AtomicNullableLazyValue.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value, maybe null, computed once on first use, under a lock. */
public abstract class AtomicNullableLazyValue<T> extends NullableLazyValue<T> {
  private volatile boolean myComputed;
  private volatile T myValue;

  @Override
  public T getValue() {
    if (myComputed) return myValue;
    synchronized (this) {
      if (!myComputed) {
        myValue = compute();
        myComputed = true;
      }
      return myValue;
    }
  }

  public static <T> AtomicNullableLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new AtomicNullableLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }
}
