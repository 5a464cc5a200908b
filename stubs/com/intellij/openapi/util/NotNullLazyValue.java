// Stand-in for the host platform's com.intellij.openapi.util.NotNullLazyValue.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value computed on first use and kept. */
public abstract class NotNullLazyValue<T> {
  private T myValue;

  protected abstract T compute();

  public T getValue() {
    T value = myValue;
    if (value == null) {
      value = compute();
      myValue = value;
    }
    return value;
  }

  public boolean isComputed() {
    return myValue != null;
  }

  public static <T> NotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new NotNullLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }

  public static <T> NotNullLazyValue<T> lazy(Supplier<? extends T> supplier) {
    return AtomicNotNullLazyValue.createValue(supplier);
  }
}
