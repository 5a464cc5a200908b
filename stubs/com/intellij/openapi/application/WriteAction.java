// Stand-in for the host platform's com.intellij.openapi.application.WriteAction.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public class WriteAction {
  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    ApplicationManager.getApplication().runWriteAction((ThrowableComputable<Object, E>)() -> {
      action.run();
      return null;
    });
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return ApplicationManager.getApplication().runWriteAction(action);
  }

  /**
   * Runs here on the caller's thread, not on the dispatch thread.
   */
  public static <E extends Throwable> void runAndWait(ThrowableRunnable<E> action) throws E {
    run(action);
  }
}
