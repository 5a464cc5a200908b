// Stand-in for the host platform's com.intellij.openapi.util.RecursionGuard.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** Stops a computation that calls itself again for the same key on the same thread. */
public interface RecursionGuard<Key> {
  <T> T doPreventingRecursion(Key key, boolean memoize, Supplier<? extends T> computation);

  default StackStamp markStack() {
    return RecursionManager.markStack();
  }

  interface StackStamp {
    boolean mayCacheNow();
  }
}
