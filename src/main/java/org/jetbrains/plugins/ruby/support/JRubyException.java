/*
 * Unchecked exception that wraps a failing exception together with a message.
 */
package org.jetbrains.plugins.ruby.support;

public class JRubyException extends RuntimeException {
  public JRubyException(String message, Exception cause) {
    super(message, cause);
  }
}
