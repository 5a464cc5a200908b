// Stand-in for the host platform's com.intellij.openapi.progress.ProcessCanceledException.
package com.intellij.openapi.progress;

/** Thrown by checkCanceled when the current task has been cancelled. */
public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
  }

  public ProcessCanceledException(Throwable cause) {
    super(cause);
  }
}
