// Stand-in for the host platform's com.intellij.openapi.project.IndexNotReadyException.
package com.intellij.openapi.project;

/** Thrown when an index is asked for while the indexes are being built. */
public class IndexNotReadyException extends RuntimeException {
  public IndexNotReadyException() {
  }

  public IndexNotReadyException(String message) {
    super(message);
  }
}
