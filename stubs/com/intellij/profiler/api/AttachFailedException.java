// Stand-in for the profiler framework's com.intellij.profiler.api.AttachFailedException.
package com.intellij.profiler.api;

/** The profiler could not attach to a process. */
public class AttachFailedException extends Exception {
  public AttachFailedException(String message) {
    super(message);
  }
}
