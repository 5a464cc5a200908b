// Stand-in for the host platform's com.intellij.openapi.util.RecursionManager.
package com.intellij.openapi.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Stops a computation that calls itself again for the same key on the same thread; the inner call gives null. Each kind of
 * computation (its class: one for each place that asks) guards its keys apart from the others'.
 */
public class RecursionManager {
  private static final ThreadLocal<Set<Object>> ourStack = ThreadLocal.withInitial(HashSet::new);
  private static final ThreadLocal<int[]> ourPrevented = ThreadLocal.withInitial(() -> new int[1]);

  /**
   * The memoize flag is ignored here; the platform can reuse results while it is set.
   */
  public static <T> T doPreventingRecursion(Object key, boolean memoize, Supplier<? extends T> computation) {
    Set<Object> stack = ourStack.get();
    key = List.of(computation.getClass(), key);
    if (!stack.add(key)) {
      ourPrevented.get()[0]++;
      return null;
    }
    try {
      return computation.get();
    }
    finally {
      stack.remove(key);
    }
  }

  /** A stamp that tells whether a recursion was stopped since it was taken (then results are not to be cached). */
  public static RecursionGuard.StackStamp markStack() {
    int count = ourPrevented.get()[0];
    return () -> ourPrevented.get()[0] == count;
  }
}
