// Stand-in for the host platform's org.jetbrains.concurrency.Promise.
package org.jetbrains.concurrency;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/** A result that comes later: pending, succeeded or rejected. */
public interface Promise<T> {
  enum State {PENDING, SUCCEEDED, REJECTED}

  State getState();

  default boolean isSucceeded() {
    return getState() == State.SUCCEEDED;
  }

  <R> Promise<R> then(Function<? super T, ? extends R> done);

  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  Promise<T> onProcessed(Consumer<? super T> handler);

  T blockingGet(int timeout, TimeUnit unit) throws java.util.concurrent.TimeoutException, java.util.concurrent.ExecutionException;

  default T blockingGet(int timeoutMillis) throws java.util.concurrent.TimeoutException, java.util.concurrent.ExecutionException {
    return blockingGet(timeoutMillis, TimeUnit.MILLISECONDS);
  }
}
