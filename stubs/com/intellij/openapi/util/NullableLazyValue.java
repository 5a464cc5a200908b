// Stand-in for the host platform's com.intellij.openapi.util.NullableLazyValue.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value, maybe null, computed on first use and kept. */
public abstract class NullableLazyValue<T> {
  private boolean myComputed;
  private T myValue;

  protected abstract T compute();

  public T getValue() {
    if (!myComputed) {
      myValue = compute();
      myComputed = true;
    }
    return myValue;
  }

  public static <T> NullableLazyValue<T> createValue(Supplier<? extends T> supplier) {
    return new NullableLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }
}
