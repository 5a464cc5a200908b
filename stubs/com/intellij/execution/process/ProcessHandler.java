// Stand-in for the host platform's com.intellij.execution.process.ProcessHandler.
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs a process (or something like one) and tells its listeners of start, output by type, and end. */
public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myFinished = new CountDownLatch(1);
  private volatile boolean myStartNotified;
  private volatile boolean myTerminating;
  private volatile boolean myTerminated;
  private volatile Integer myExitCode;

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  /**
   * The parent disposable is ignored in this stub, so the listener stays until
   * removeProcessListener is called; the platform also removes the listener when that disposable
   * is disposed.
   */
  public void addProcessListener(ProcessListener listener, Disposable parentDisposable) {
    addProcessListener(listener);
  }

  public void removeProcessListener(ProcessListener listener) {
    myListeners.remove(listener);
  }

  public void startNotify() {
    if (myStartNotified) return;
    myStartNotified = true;
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : myListeners) listener.startNotified(event);
  }

  public boolean isStartNotified() {
    return myStartNotified;
  }

  public void notifyTextAvailable(String text, Key outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    for (ProcessListener listener : myListeners) listener.onTextAvailable(event, outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    notifyEnd(exitCode, true);
  }

  protected void notifyProcessDetached() {
    notifyEnd(0, false);
  }

  /**
   * In this stub the end events go to the listeners at once, even before startNotify has been
   * called; the platform's handler holds termination events back until startNotify has run.
   */
  private void notifyEnd(int exitCode, boolean willBeDestroyed) {
    synchronized (this) {
      if (myTerminated) return;
      myTerminating = true;
    }
    ProcessEvent event = new ProcessEvent(this, exitCode);
    for (ProcessListener listener : myListeners) listener.processWillTerminate(event, willBeDestroyed);
    myExitCode = exitCode;
    myTerminated = true;
    for (ProcessListener listener : myListeners) listener.processTerminated(event);
    myFinished.countDown();
  }

  public void destroyProcess() {
    if (myTerminated) return;
    myTerminating = true;
    destroyProcessImpl();
  }

  public void detachProcess() {
    if (myTerminated) return;
    myTerminating = true;
    detachProcessImpl();
  }

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract OutputStream getProcessInput();

  public boolean isProcessTerminated() {
    return myTerminated;
  }

  public Integer getExitCode() {
    return myExitCode;
  }

  public boolean waitFor() {
    try {
      myFinished.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myFinished.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean isSilentlyDestroyOnClose() {
    return false;
  }
}
