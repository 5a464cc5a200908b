// Stand-in for the host platform's com.intellij.openapi.application.ex.ApplicationUtil.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ApplicationUtil {
  /** Shows a dialog once the current write action is over: the stand-in runs write actions at once, so it runs now. */
  public static void showDialogAfterWriteAction(Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(runnable);
  }

  /** Waits for the future, checking the indicator for cancellation every few milliseconds. */
  public static <T> T runWithCheckCanceled(Future<T> future, ProgressIndicator indicator) throws ExecutionException {
    while (true) {
      if (indicator != null) indicator.checkCanceled();
      try {
        return future.get(10, TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException ignored) {
      }
      catch (InterruptedException e) {
        throw new ExecutionException(e);
      }
    }
  }
}
