// Stand-in for the host platform's com.intellij.openapi.util.InvalidDataException.
package com.intellij.openapi.util;

/**
 * This stub makes it unchecked, unlike the platform class, which extends Exception and so must be
 * caught or declared.
 */
public class InvalidDataException extends RuntimeException {
  public InvalidDataException() {
  }

  public InvalidDataException(String message) {
    super(message);
  }

  public InvalidDataException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvalidDataException(Throwable cause) {
    super(cause);
  }
}
