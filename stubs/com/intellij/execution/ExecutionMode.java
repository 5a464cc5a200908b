// Stand-in for the host platform's com.intellij.execution.ExecutionMode.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** How an external process is waited for: in this thread with a time limit, or in the background. */
public abstract class ExecutionMode {
  private final boolean myCancelable;
  private final String myTitle;
  private final String myTitle2;
  private final boolean myInBackGround;
  private final boolean myModal;
  private final List<ProcessListener> myListeners = new ArrayList<>();
  private BooleanSupplier myShouldCancelFun;

  public ExecutionMode(boolean cancelable, String title, String title2, boolean inBackGround, boolean modal) {
    myCancelable = cancelable;
    myTitle = title;
    myTitle2 = title2;
    myInBackGround = inBackGround;
    myModal = modal;
  }

  public String getTitle() {
    return myTitle;
  }

  public boolean inBackGround() {
    return myInBackGround;
  }

  public boolean isModal() {
    return myModal;
  }

  /** Milliseconds to wait for the process; -1 waits until it ends. */
  public int getTimeout() {
    return -1;
  }

  public void addProcessListener(ProcessListener listener) {
    if (listener != null) myListeners.add(listener);
  }

  public List<ProcessListener> getProcessListeners() {
    return myListeners;
  }

  public BooleanSupplier getShouldCancelFun() {
    return myShouldCancelFun;
  }

  public void setShouldCancelFun(BooleanSupplier shouldCancelFun) {
    myShouldCancelFun = shouldCancelFun;
  }

  /** Called when the process outlives the timeout; it is then destroyed. */
  public void onTimeout(ProcessHandler processHandler, String commandLineString, ProcessOutput outputCollected, Throwable invocatorStack) {
    System.err.println("Timed out after " + getTimeout() + " ms: " + commandLineString);
  }
}
