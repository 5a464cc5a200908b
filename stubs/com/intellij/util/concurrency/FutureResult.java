// Stand-in for the host platform's com.intellij.util.FutureResult.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A result set by one thread and waited for by others. */
public class FutureResult<T> implements Future<T> {
  private T myResult;
  private Throwable myError;
  private boolean myDone;

  public synchronized void set(T result) {
    myResult = result;
    myDone = true;
    notifyAll();
  }

  public synchronized void setException(Throwable error) {
    myError = error;
    myDone = true;
    notifyAll();
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return false;
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  public synchronized boolean isDone() {
    return myDone;
  }

  @Override
  public synchronized T get() throws InterruptedException, ExecutionException {
    while (!myDone) wait();
    if (myError != null) throw new ExecutionException(myError);
    return myResult;
  }

  @Override
  public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    long end = System.nanoTime() + unit.toNanos(timeout);
    while (!myDone) {
      long left = end - System.nanoTime();
      if (left <= 0) throw new TimeoutException();
      TimeUnit.NANOSECONDS.timedWait(this, left);
    }
    if (myError != null) throw new ExecutionException(myError);
    return myResult;
  }
}
