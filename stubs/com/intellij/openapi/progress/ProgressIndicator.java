// Stand-in for the host platform's com.intellij.openapi.progress.ProgressIndicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;

/** Shows a task's progress and lets it be cancelled. */
public interface ProgressIndicator {
  void start();

  void stop();

  boolean isRunning();

  void cancel();

  boolean isCanceled();

  void setText(String text);

  String getText();

  void setText2(String text);

  String getText2();

  double getFraction();

  void setFraction(double fraction);

  void pushState();

  void popState();

  boolean isModal();

  ModalityState getModalityState();

  boolean isIndeterminate();

  void setIndeterminate(boolean indeterminate);

  default void checkCanceled() throws ProcessCanceledException {
    if (isCanceled()) throw new ProcessCanceledException();
  }

  default boolean isPopupWasShown() {
    return false;
  }

  default boolean isShowing() {
    return false;
  }
}
