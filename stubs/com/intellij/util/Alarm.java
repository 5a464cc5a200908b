// Stand-in for the host platform's com.intellij.util.Alarm.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs requests after a delay on one background thread; cancelled requests are dropped. */
public class Alarm implements Disposable {
  public enum ThreadToUse {SWING_THREAD, POOLED_THREAD}

  private final ScheduledExecutorService myExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Alarm");
    thread.setDaemon(true);
    return thread;
  });
  private final List<ScheduledFuture<?>> myRequests = new CopyOnWriteArrayList<>();
  private volatile boolean myDisposed;

  public Alarm() {
  }

  public Alarm(Disposable parentDisposable) {
    Disposer.register(parentDisposable, this);
  }

  /**
   * The thread kind is ignored: every request runs on this alarm's own daemon thread, whereas the
   * host's Alarm runs SWING_THREAD requests on the Swing event thread.
   */
  public Alarm(ThreadToUse threadToUse) {
  }

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    this(parentDisposable);
  }

  public void addRequest(Runnable request, long delayMillis) {
    if (myDisposed) return;
    myRequests.removeIf(ScheduledFuture::isDone);
    myRequests.add(myExecutor.schedule(request, delayMillis, TimeUnit.MILLISECONDS));
  }

  /**
   * The active-frame flag is ignored here, so the request always runs once its delay ends.
   */
  public void addRequest(Runnable request, int delayMillis, boolean runWithActiveFrameOnly) {
    addRequest(request, delayMillis);
  }

  public int cancelAllRequests() {
    int count = 0;
    for (ScheduledFuture<?> request : myRequests) {
      if (request.cancel(false)) count++;
    }
    myRequests.clear();
    return count;
  }

  public int getActiveRequestCount() {
    myRequests.removeIf(ScheduledFuture::isDone);
    return myRequests.size();
  }

  public boolean isEmpty() {
    return getActiveRequestCount() == 0;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
    myExecutor.shutdownNow();
  }
}
