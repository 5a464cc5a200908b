// Stand-in for the profiler framework's com.intellij.profiler.api.AttachCanceledException.
package com.intellij.profiler.api;

/** The person cancelled attaching the profiler. */
public class AttachCanceledException extends Exception {
  public static final AttachCanceledException INSTANCE = new AttachCanceledException();

  private AttachCanceledException() {
    super("Attach canceled", null, false, false);
  }
}
