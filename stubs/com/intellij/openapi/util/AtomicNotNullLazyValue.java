// Stand-in for the host platform's com.intellij.openapi.util.AtomicNotNullLazyValue.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value computed once on first use, under a lock. */
public abstract class AtomicNotNullLazyValue<T> extends NotNullLazyValue<T> {
  private volatile T myValue;

  @Override
  public T getValue() {
    T value = myValue;
    if (value != null) return value;
    synchronized (this) {
      if (myValue == null) myValue = compute();
      return myValue;
    }
  }

  @Override
  public boolean isComputed() {
    return myValue != null;
  }

  public static <T> AtomicNotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new AtomicNotNullLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }
}
