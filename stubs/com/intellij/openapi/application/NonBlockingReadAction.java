// Stand-in for the host platform's com.intellij.openapi.application.NonBlockingReadAction.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** A read computation run on an executor; its result is handed to the dispatch thread. */
public interface NonBlockingReadAction<T> {
  NonBlockingReadAction<T> expireWith(Disposable parent);

  NonBlockingReadAction<T> coalesceBy(Object... equality);

  NonBlockingReadAction<T> inSmartMode(com.intellij.openapi.project.Project project);

  NonBlockingReadAction<T> finishOnUiThread(ModalityState state, Consumer<? super T> uiThreadAction);

  CancellablePromise<T> submit(Executor executor);

  T executeSynchronously();
}
