// Stand-in for the host platform's com.intellij.openapi.options.SchemeImportException.
package com.intellij.openapi.options;

/** A scheme that cannot be imported, with the reason for the user. */
public class SchemeImportException extends Exception {
  public SchemeImportException(String message) {
    super(message);
  }

  public SchemeImportException(Throwable cause) {
    super(cause);
  }
}
