// Stand-in for the host platform's com.intellij.openapi.application.ReadAction.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.NonBlockingReadActionImpl;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

import java.util.concurrent.Callable;

public class ReadAction {
  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    ApplicationManager.getApplication().runReadAction((ThrowableComputable<Object, E>)() -> {
      action.run();
      return null;
    });
  }

  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return ApplicationManager.getApplication().runReadAction(action);
  }

  public static <T> NonBlockingReadAction<T> nonBlocking(Callable<? extends T> task) {
    return new NonBlockingReadActionImpl<>(task);
  }

  public static NonBlockingReadAction<Void> nonBlocking(Runnable task) {
    return new NonBlockingReadActionImpl<>(() -> {
      task.run();
      return null;
    });
  }
}
