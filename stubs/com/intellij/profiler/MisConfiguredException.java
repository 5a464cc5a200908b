// Stand-in for the profiler framework's com.intellij.profiler.MisConfiguredException.
package com.intellij.profiler;

import com.intellij.execution.ExecutionException;

/** A profiler setting that is wrong, found before a run. */
public class MisConfiguredException extends ExecutionException {
  public MisConfiguredException(String message) {
    super(message);
  }
}
