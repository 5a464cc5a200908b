// Stand-in for the host platform's com.intellij.openapi.progress.util.ProgressIndicatorBase.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.ArrayDeque;
import java.util.Deque;

/** A progress indicator that keeps its state; it shows nothing. */
public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean myRunning;
  private volatile boolean myCanceled;
  private volatile String myText = "";
  private volatile String myText2 = "";
  private volatile double myFraction;
  private volatile boolean myIndeterminate = true;
  private final Deque<Object[]> myStates = new ArrayDeque<>();

  public ProgressIndicatorBase() {
  }

  /**
   * The reusable flag is ignored; the platform uses it to decide whether a stopped indicator may
   * be started again, while this stub restarts any indicator and clears its cancellation.
   */
  public ProgressIndicatorBase(boolean reusable) {
  }

  @Override
  public void start() {
    myRunning = true;
    myCanceled = false;
  }

  @Override
  public void stop() {
    myRunning = false;
  }

  @Override
  public boolean isRunning() {
    return myRunning;
  }

  @Override
  public void cancel() {
    myCanceled = true;
  }

  @Override
  public boolean isCanceled() {
    return myCanceled;
  }

  @Override
  public void setText(String text) {
    myText = text;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public void setText2(String text) {
    myText2 = text;
  }

  @Override
  public String getText2() {
    return myText2;
  }

  @Override
  public double getFraction() {
    return myFraction;
  }

  @Override
  public void setFraction(double fraction) {
    myFraction = fraction;
  }

  @Override
  public synchronized void pushState() {
    myStates.push(new Object[]{myText, myText2, myFraction});
  }

  @Override
  public synchronized void popState() {
    Object[] state = myStates.poll();
    if (state != null) {
      myText = (String)state[0];
      myText2 = (String)state[1];
      myFraction = (Double)state[2];
    }
  }

  @Override
  public boolean isModal() {
    return false;
  }

  @Override
  public ModalityState getModalityState() {
    return ModalityState.NON_MODAL;
  }

  @Override
  public boolean isIndeterminate() {
    return myIndeterminate;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    myIndeterminate = indeterminate;
  }
}
