// Stand-in for the profiler framework's com.intellij.profiler.ProfilerManagerKt.
package com.intellij.profiler;

import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.Promise;

/** Profiler helpers. */
public final class ProfilerManagerKt {
  private ProfilerManagerKt() {
  }

  /** Prints the error of a failed attach; gives the same promise. */
  public static <T> Promise<T> installErrorHandlers(Promise<T> promise, Project project) {
    return promise.onError(error -> System.err.println("Profiler: " + error.getMessage()));
  }
}
