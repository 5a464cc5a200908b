// Stand-in for the host platform's com.intellij.openapi.util.WriteExternalException.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
  public WriteExternalException() {
  }

  public WriteExternalException(String message) {
    super(message);
  }

  public WriteExternalException(String message, Throwable cause) {
    super(message, cause);
  }
}
