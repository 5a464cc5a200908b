// Stand-in for the host platform's com.intellij.remote.RemoteSdkException.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;

/** A remote interpreter could not be reached or used. */
public class RemoteSdkException extends ExecutionException {
  public RemoteSdkException(String message) {
    super(message);
  }

  public RemoteSdkException(String message, Throwable cause) {
    super(message, cause);
  }
}
