// Stand-in for the host platform's com.intellij.openapi.application.impl.NonBlockingReadActionImpl.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.NonBlockingReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class NonBlockingReadActionImpl<T> implements NonBlockingReadAction<T> {
  private static final Set<AsyncPromise<?>> ourRunning = ConcurrentHashMap.newKeySet();

  private final Callable<? extends T> myTask;
  private Disposable myParent;
  private Consumer<? super T> myUiAction;

  public NonBlockingReadActionImpl(Callable<? extends T> task) {
    myTask = task;
  }

  @Override
  public NonBlockingReadAction<T> expireWith(Disposable parent) {
    myParent = parent;
    return this;
  }

  /**
   * Ignored here; the platform cancels an earlier pending action with equal objects.
   */
  @Override
  public NonBlockingReadAction<T> coalesceBy(Object... equality) {
    return this;
  }

  /**
   * Ignored here; the platform waits until indexes are built before running.
   */
  @Override
  public NonBlockingReadAction<T> inSmartMode(Project project) {
    return this;
  }

  @Override
  public NonBlockingReadAction<T> finishOnUiThread(ModalityState state, Consumer<? super T> uiThreadAction) {
    myUiAction = uiThreadAction;
    return this;
  }

  @Override
  public CancellablePromise<T> submit(Executor executor) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    ourRunning.add(promise);
    executor.execute(() -> {
      try {
        // Checked only once, before the run; the platform cancels on disposal at any time.
        if (myParent != null && Disposer.isDisposed(myParent)) {
          promise.cancel();
          return;
        }
        T result = executeSynchronously();
        if (myUiAction != null) ApplicationManager.getApplication().invokeAndWait(() -> myUiAction.accept(result));
        promise.setResult(result);
      }
      catch (Throwable t) {
        promise.setError(t);
      }
      finally {
        ourRunning.remove(promise);
      }
    });
    return promise;
  }

  @Override
  public T executeSynchronously() {
    return ApplicationManager.getApplication().runReadAction((com.intellij.openapi.util.Computable<T>)() -> {
      try {
        return myTask.call();
      }
      catch (RuntimeException e) {
        throw e;
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  /** Waits until every submitted action has finished. */
  public static void waitForAsyncTaskCompletion() {
    for (AsyncPromise<?> promise : ourRunning) {
      try {
        promise.blockingGet(60_000);
      }
      catch (Exception ignored) {
      }
    }
  }
}
