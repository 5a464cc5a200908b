// Stand-in for the host platform's org.jetbrains.concurrency.CancellablePromise.
package org.jetbrains.concurrency;

import java.util.concurrent.Future;

public interface CancellablePromise<T> extends Promise<T>, Future<T> {
  void cancel();
}
