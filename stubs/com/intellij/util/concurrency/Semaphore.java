// Stand-in for the host platform's com.intellij.util.Semaphore.
package com.intellij.util.concurrency;

/** A counter to wait on: down raises it, up lowers it, waitFor waits until it is zero. */
public class Semaphore {
  private int myPermits;

  public Semaphore() {
  }

  public Semaphore(int permits) {
    myPermits = permits;
  }

  public synchronized void down() {
    myPermits++;
  }

  public synchronized void up() {
    if (myPermits > 0) myPermits--;
    if (myPermits == 0) notifyAll();
  }

  public synchronized void waitFor() {
    while (myPermits > 0) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Waits at most the given time; gives whether the count reached zero. */
  public synchronized boolean waitFor(long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (myPermits > 0) {
      long left = end - System.currentTimeMillis();
      if (left <= 0) return false;
      try {
        wait(left);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return true;
  }
}
