/*
 * Runs SDK load-path initialization tasks one at a time on a single worker thread, most recently
 * scheduled first, and lets a caller block until a given SDK's task finishes.
 * scheduleInitialization submits a task and records its future per SDK.
 * requestInitializationSynchronized looks that future up and, if the task is still queued, pulls
 * it out and resubmits it so it jumps to the front before waiting on it. Tasks are wrapped in
 * PriorityFutureTask, whose ordering the executor's priority queue uses.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public enum RubySdkLoadPathInitializer {
  INSTANCE;

  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.ruby.sdk.RubySdkLoadPathInitializer");

  /**
   * One worker thread. The PriorityBlockingQueue orders waiting tasks by
   * PriorityFutureTask.compareTo, and each submission draws a higher number from
   * myCurrentPriority.
   */
  private final ThreadPoolExecutor myExecutor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>()) {
    private final AtomicInteger myCurrentPriority = new AtomicInteger(0);

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
      // Resubmitting an existing PriorityFutureTask reuses the same object, so its future and map
      // entry stay the same, and gives it a fresh, highest number.
      if (runnable instanceof PriorityFutureTask) {
        //noinspection unchecked
        ((PriorityFutureTask)runnable).setPriority(myCurrentPriority.incrementAndGet());
        return (RunnableFuture)runnable;
      }
      return new PriorityFutureTask<T>(runnable, value, myCurrentPriority.incrementAndGet());
    }
  };
  /**
   * Holds the latest future per SDK; scheduling the same SDK again replaces its entry.
   */
  private final Map<Sdk, Future<?>> myFutureMap = Collections.synchronizedMap(new HashMap<>());


  @NotNull
  Future<?> scheduleInitialization(@NotNull Sdk sdk, @NotNull Runnable runnable) {
    Future<?> future = myExecutor.submit(runnable);
    myFutureMap.put(sdk, future);
    return future;
  }

  /**
   * Expects to run off the event dispatch thread, though on that thread it only logs an error and
   * continues. A missing future, null included, fails the instanceof check and throws
   * IllegalStateException.
   */
  void requestInitializationSynchronized(@NotNull final Sdk sdk) throws ProcessCanceledException {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      Logger.getInstance(RubySdkLoadPathInitializer.class).error("Don't call this method from EDT");
    }
    Future<?> futureNeeded = myFutureMap.get(sdk);
    if (!(futureNeeded instanceof PriorityFutureTask)) {
      throw new IllegalStateException("Sdk " + sdk + " should have tried to initialize itself");
    }
    try {
      // remove succeeds only while the task is still waiting in the queue. Its priority is changed
      // only after removal, so the queue never holds an element whose order changed under it. Once
      // resubmitted, the task runs next, and get blocks until it is done.
      if (myExecutor.remove((PriorityFutureTask)futureNeeded)) {
        scheduleInitialization(sdk, (PriorityFutureTask)futureNeeded).get();
      }
      else {
        try {
          // Here the task is running or finished. Waiting goes through runWithCheckCanceled with
          // the current progress indicator or an empty one, so cancellation surfaces as
          // ProcessCanceledException while other failures are only logged.
          ProgressIndicator indicator = EmptyProgressIndicator.notNullize(ProgressManager.getInstance().getProgressIndicator());
          ApplicationUtil.runWithCheckCanceled(futureNeeded, indicator);
        } catch(ProcessCanceledException e) {
          throw e;
        }  catch(Exception e) {
          LOG.error(e);
        }
      }
    }
    catch (ExecutionException e) {
      // A failure inside the task reaches the caller as an unchecked exception wrapping its cause.
      throw new RuntimeException(e.getCause());
    }
    catch (InterruptedException ignored) {
    }
  }

  private static class PriorityFutureTask<T> extends FutureTask<T> implements Comparable<PriorityFutureTask<T>> {
    /**
     * Volatile, so a value set on the submitting thread is seen by the threads that compare queued
     * tasks.
     */
    private volatile int myPriority;
    private Runnable myRunnable;

    private PriorityFutureTask(Runnable runnable, T value, int priority) {
      super(runnable, value);
      myRunnable = runnable;
      myPriority = priority;
    }

    public Runnable getRunnable() {
      return myRunnable;
    }

    public void setPriority(int priority) {
      myPriority = priority;
    }

    @Override
    protected void done() {
      // Drops the runnable once the task completes; after that, getRunnable returns null.
      myRunnable = null;
    }



    @Override
    public int compareTo(PriorityFutureTask<T> o) {
      // Higher priority sorts first. With A at 1 and B at 2, A.compareTo(B) is 1, so B, submitted
      // later, is taken from the queue before A.
      return -(myPriority - o.myPriority);
    }

  }
}
