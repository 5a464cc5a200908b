// Stand-in for the host platform's com.intellij.platform.templates.github.GeneratorException.
package com.intellij.platform.templates.github;

/** A project template that cannot be downloaded or unpacked. */
public class GeneratorException extends Exception {
  public GeneratorException(String message) {
    super(message);
  }

  public GeneratorException(String message, Throwable cause) {
    super(message, cause);
  }
}
