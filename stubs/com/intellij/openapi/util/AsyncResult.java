// Stand-in for the host platform's com.intellij.openapi.util.AsyncResult.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A result that is set once; what waits for it runs when it is set (at once if it is already). */
public class AsyncResult<T> {
  /**
   * Unlike the platform's class, this does not extend ActionCallback and cannot be rejected.
   */
  private T myResult;
  private boolean myDone;
  private final List<Consumer<? super T>> myWaiting = new ArrayList<>();

  public static <T> AsyncResult<T> done(T result) {
    return new AsyncResult<T>().setDone(result);
  }

  public AsyncResult<T> setDone(T result) {
    List<Consumer<? super T>> waiting;
    synchronized (this) {
      myResult = result;
      myDone = true;
      waiting = new ArrayList<>(myWaiting);
      myWaiting.clear();
    }
    for (Consumer<? super T> consumer : waiting) consumer.accept(result);
    return this;
  }

  public synchronized boolean isDone() {
    return myDone;
  }

  /** The result, or null while it is not set. */
  public synchronized T getResult() {
    return myResult;
  }

  public AsyncResult<T> doWhenDone(Consumer<? super T> consumer) {
    synchronized (this) {
      if (!myDone) {
        myWaiting.add(consumer);
        return this;
      }
    }
    consumer.accept(myResult);
    return this;
  }
}
