// Stand-in for the host platform's com.intellij.openapi.progress.util.ProgressIndicatorUtils.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;

public class ProgressIndicatorUtils {
  /** Runs a read action; it gives false if the action was cancelled. */
  public static boolean runInReadActionWithWriteActionPriority(Runnable action) {
    // Never cancelled for a waiting write action here, unlike the platform.
    try {
      ApplicationManager.getApplication().runReadAction(action);
      return true;
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }
}
