// Stand-in for the host platform's com.intellij.execution.ExecutionException.
package com.intellij.execution;

/** Something went wrong starting or running a process or a run configuration. */
public class ExecutionException extends Exception {
  public ExecutionException(String message) {
    super(message);
  }

  public ExecutionException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public ExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
