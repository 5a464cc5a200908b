// Stand-in for the host platform's org.jetbrains.concurrency.AsyncPromise.
package org.jetbrains.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A promise that is set by hand, over a CompletableFuture. */
public class AsyncPromise<T> implements CancellablePromise<T> {
  private final CompletableFuture<T> myFuture;

  public AsyncPromise() {
    this(new CompletableFuture<>());
  }

  private AsyncPromise(CompletableFuture<T> future) {
    myFuture = future;
  }

  public boolean setResult(T result) {
    return myFuture.complete(result);
  }

  public boolean setError(Throwable error) {
    return myFuture.completeExceptionally(error);
  }

  public boolean setError(String message) {
    return setError(new RuntimeException(message));
  }

  @Override
  public State getState() {
    if (!myFuture.isDone()) return State.PENDING;
    return myFuture.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
  }

  @Override
  public <R> Promise<R> then(Function<? super T, ? extends R> done) {
    return new AsyncPromise<R>(myFuture.thenApply(done));
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    myFuture.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> handler) {
    myFuture.whenComplete((r, e) -> {
      if (e != null) handler.accept(e instanceof java.util.concurrent.CompletionException && e.getCause() != null ? e.getCause() : e);
    });
    return this;
  }

  @Override
  public Promise<T> onProcessed(Consumer<? super T> handler) {
    myFuture.whenComplete((r, e) -> handler.accept(r));
    return this;
  }

  @Override
  public T blockingGet(int timeout, TimeUnit unit) throws TimeoutException, ExecutionException {
    try {
      return myFuture.get(timeout, unit);
    }
    catch (InterruptedException e) {
      throw new ExecutionException(e);
    }
  }

  @Override
  public void cancel() {
    myFuture.cancel(true);
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return myFuture.cancel(mayInterruptIfRunning);
  }

  @Override
  public boolean isCancelled() {
    return myFuture.isCancelled();
  }

  @Override
  public boolean isDone() {
    return myFuture.isDone();
  }

  /**
   * Unlike Future.get, which blocks on the platform's promise, this returns at once: null while
   * pending, and it throws CompletionException after an error or CancellationException after a
   * cancel.
   */
  @Override
  public T get() {
    return myFuture.getNow(null);
  }

  @Override
  public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return myFuture.get(timeout, unit);
  }
}
