// Stand-in for the host platform's org.jetbrains.concurrency.Promises.
package org.jetbrains.concurrency;

import com.intellij.openapi.util.ActionCallback;

public class Promises {
  public static <T> Promise<T> resolvedPromise(T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  public static <T> Promise<T> resolvedPromise() {
    return resolvedPromise(null);
  }

  public static <T> Promise<T> rejectedPromise() {
    return rejectedPromise("rejected");
  }

  public static <T> Promise<T> rejectedPromise(String error) {
    return rejectedPromise(new RuntimeException(error));
  }

  public static <T> Promise<T> rejectedPromise(Throwable error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  /** A promise that succeeds when the callback is done and fails when it is rejected. */
  public static <T> Promise<T> toPromise(ActionCallback callback) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    callback.doWhenDone(() -> promise.setResult(null));
    // The callback's own rejection text is dropped and the promise always fails with "rejected",
    // unlike the platform's version, which passes that text on.
    callback.doWhenRejected(() -> promise.setError("rejected"));
    return promise;
  }
}
