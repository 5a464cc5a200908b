// Stand-in for the host platform's com.intellij.openapi.progress.util.BackgroundTaskUtil.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Disposer;

public class BackgroundTaskUtil {
  /** Runs a task on a pooled thread under an indicator that is cancelled when the parent is disposed. */
  public static ProgressIndicator executeOnPooledThread(Disposable parent, Runnable runnable) {
    ProgressIndicator indicator = new ProgressIndicatorBase();
    indicator.start();
    Disposer.register(parent, indicator::cancel);
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        ProgressManager.getInstance().runProcess(runnable, indicator);
      }
      finally {
        indicator.stop();
      }
    });
    return indicator;
  }
}
