// Stand-in for the host platform's com.intellij.util.ui.update.MergingUpdateQueue.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued updates after a delay on a background thread; an update queued again before that (by equal
 * identity) replaces the waiting one, so each runs once per burst.
 */
public class MergingUpdateQueue implements Disposable {
  private static final ScheduledExecutorService ourExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "MergingUpdateQueue");
    thread.setDaemon(true);
    return thread;
  });

  private final String myName;
  private final int myMergingTimeSpan;
  private final Map<Update, Update> myScheduled = new LinkedHashMap<>();
  private boolean myRestartTimerOnAdd;
  private boolean myActive;
  private boolean myDisposed;
  private boolean myPassThrough;
  private ScheduledFuture<?> myFlush;

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, null);
  }

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, parent, null, true);
  }

  /**
   * The modality component, activation component and executeInDispatchThread are all ignored.
   * Activation here never follows the component being shown, unlike the platform queue. Updates
   * always run on the one shared daemon thread rather than on the Swing event thread.
   */
  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent,
                            JComponent activationComponent, boolean executeInDispatchThread) {
    myName = name;
    myMergingTimeSpan = mergingTimeSpan;
    myActive = isActive;
    if (parent != null) Disposer.register(parent, this);
  }

  /** The updates run on the queue's own thread whichever thread is asked for. */
  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent,
                            JComponent activationComponent, com.intellij.util.Alarm.ThreadToUse thread) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, parent, activationComponent,
         thread == com.intellij.util.Alarm.ThreadToUse.SWING_THREAD);
  }

  public MergingUpdateQueue setRestartTimerOnAdd(boolean restart) {
    myRestartTimerOnAdd = restart;
    return this;
  }

  public void setPassThrough(boolean passThrough) {
    myPassThrough = passThrough;
  }

  /**
   * Merging is by equal identity only: canEat is never consulted. In the platform queue, an update
   * can also absorb others that it reports it can eat.
   */
  public void queue(Update update) {
    if (myPassThrough) {
      update.run();
      return;
    }
    synchronized (this) {
      if (myDisposed) return;
      myScheduled.remove(update);
      myScheduled.put(update, update);
      if (!myActive) return;
      if (myFlush != null && myRestartTimerOnAdd) myFlush.cancel(false);
      if (myFlush == null || myFlush.isDone() || myRestartTimerOnAdd) {
        myFlush = ourExecutor.schedule(this::flush, myMergingTimeSpan, TimeUnit.MILLISECONDS);
      }
    }
  }

  /** Runs the waiting updates now, by priority. */
  public void flush() {
    List<Update> updates;
    synchronized (this) {
      updates = new ArrayList<>(myScheduled.values());
      myScheduled.clear();
    }
    updates.sort(null);
    for (Update update : updates) {
      try {
        update.run();
      }
      catch (RuntimeException e) {
        System.err.println("[ERROR] Update of " + myName + " failed: " + e);
      }
      update.setProcessed();
    }
    synchronized (this) {  // what was queued while these ran gets a flush of its own
      if (!myScheduled.isEmpty() && myActive && !myDisposed) myFlush = ourExecutor.schedule(this::flush, myMergingTimeSpan, TimeUnit.MILLISECONDS);
    }
  }

  public synchronized void cancelAllUpdates() {
    myScheduled.clear();
    if (myFlush != null) myFlush.cancel(false);
  }

  public synchronized boolean isEmpty() {
    return myScheduled.isEmpty();
  }

  public synchronized void activate() {
    myActive = true;
    if (!myScheduled.isEmpty()) myFlush = ourExecutor.schedule(this::flush, myMergingTimeSpan, TimeUnit.MILLISECONDS);
  }

  public synchronized void suspend() {
    myActive = false;
  }

  @Override
  public synchronized void dispose() {
    myDisposed = true;
    cancelAllUpdates();
  }

  @Override
  public String toString() {
    return myName;
  }
}
