// Stand-in for the host platform's com.intellij.util.containers.Interner.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;

/** Gives one shared instance for equal values. */
public class Interner<T> {
  private final Map<T, T> myValues = new HashMap<>();

  public static <T> Interner<T> createWeakInterner() {
    return new WeakInterner<>();
  }

  public synchronized T intern(T value) {
    T existing = myValues.putIfAbsent(value, value);
    return existing != null ? existing : value;
  }

  /**
   * On a WeakInterner this leaves myWeak untouched, so old instances remain.
   */
  public synchronized void clear() {
    myValues.clear();
  }

  /** The same, for values that may be dropped when nothing else holds them. */
  static class WeakInterner<T> extends Interner<T> {
    private final Map<T, java.lang.ref.WeakReference<T>> myWeak = new java.util.WeakHashMap<>();

    @Override
    public synchronized T intern(T value) {
      java.lang.ref.WeakReference<T> ref = myWeak.get(value);
      T existing = ref == null ? null : ref.get();
      if (existing != null) return existing;
      myWeak.put(value, new java.lang.ref.WeakReference<>(value));
      return value;
    }
  }
}
