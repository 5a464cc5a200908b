// Stand-in for the host platform's com.intellij.openapi.util.ActionCallback.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

/** The outcome of an action that finishes later: done or rejected, with listeners run once. */
public class ActionCallback {
  private final List<Runnable> myDone = new ArrayList<>();
  private final List<Runnable> myRejected = new ArrayList<>();
  private int myState;

  public synchronized ActionCallback setDone() {
    if (myState == 0) {
      myState = 1;
      myDone.forEach(Runnable::run);
    }
    return this;
  }

  public synchronized ActionCallback setRejected() {
    if (myState == 0) {
      myState = 2;
      myRejected.forEach(Runnable::run);
    }
    return this;
  }

  public synchronized boolean isDone() {
    return myState == 1;
  }

  public synchronized ActionCallback doWhenDone(Runnable runnable) {
    if (myState == 1) runnable.run();
    else myDone.add(runnable);
    return this;
  }

  public synchronized ActionCallback doWhenRejected(Runnable runnable) {
    if (myState == 2) runnable.run();
    else myRejected.add(runnable);
    return this;
  }
}
