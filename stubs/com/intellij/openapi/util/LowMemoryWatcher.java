// Stand-in for the host platform's com.intellij.openapi.util.LowMemoryWatcher.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

/** Runs a cleanup when memory runs low; the stand-in host never reports low memory. */
public class LowMemoryWatcher {
  private final Runnable myRunnable;

  private LowMemoryWatcher(Runnable runnable) {
    myRunnable = runnable;
  }

  public static LowMemoryWatcher register(Runnable runnable) {
    return new LowMemoryWatcher(runnable);
  }

  public static void register(Runnable runnable, Disposable parent) {
    // The parent is ignored, unlike the platform, which stops watching when the parent is
    // disposed.
    register(runnable);
  }

  public void stop() {
  }
}
