// Stand-in for the host platform's com.intellij.openapi.util.AtomicClearableLazyValue.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value computed on first use and kept until dropped. */
public abstract class AtomicClearableLazyValue<T> {
  private volatile T myValue;

  protected abstract T compute();

  public T getValue() {
    T value = myValue;
    if (value != null) return value;
    synchronized (this) {
      if (myValue == null) myValue = compute();
      return myValue;
    }
  }

  public synchronized void drop() {
    myValue = null;
  }

  public static <T> AtomicClearableLazyValue<T> create(Supplier<? extends T> supplier) {
    return new AtomicClearableLazyValue<T>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }
}
