// Stand-in for the host platform's com.intellij.openapi.progress.ProgressManager.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

/** Runs work with a progress indicator, on the calling thread; the indicator is kept per thread. */
public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> ourIndicator = new ThreadLocal<>();

  public static ProgressManager getInstance() {
    return ourInstance;
  }

  public static void checkCanceled() throws ProcessCanceledException {
    ProgressIndicator indicator = ourIndicator.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public static void progress(String text) {
    ProgressIndicator indicator = ourIndicator.get();
    if (indicator != null) indicator.setText(text);
  }

  public ProgressIndicator getProgressIndicator() {
    return ourIndicator.get();
  }

  public boolean hasProgressIndicator() {
    return ourIndicator.get() != null;
  }

  public void executeProcessUnderProgress(Runnable process, ProgressIndicator indicator) {
    ProgressIndicator old = ourIndicator.get();
    ourIndicator.set(indicator != null ? indicator : old);
    try {
      process.run();
    }
    finally {
      ourIndicator.set(old);
    }
  }

  public void runProcess(Runnable process, ProgressIndicator indicator) {
    ProgressIndicator used = indicator != null ? indicator : new ProgressIndicatorBase();
    boolean start = !used.isRunning();
    if (start) used.start();
    try {
      executeProcessUnderProgress(process, used);
    }
    finally {
      if (start) used.stop();
    }
  }

  public <T> T runProcess(Computable<T> process, ProgressIndicator indicator) {
    Object[] result = new Object[1];
    runProcess(() -> result[0] = process.compute(), indicator);
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  /**
   * The title, cancel flag and project are ignored: the process runs on the calling thread under a
   * new indicator, with none of the modal progress dialog the platform shows.
   */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    try {
      runProcess(process, new ProgressIndicatorBase());
      return true;
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }

  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project, javax.swing.JComponent parentComponent) {
    return runProcessWithProgressSynchronously(process, title, canBeCanceled, project);
  }

  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title, boolean canBeCanceled, Project project) throws E {
    ProgressIndicator indicator = new ProgressIndicatorBase();
    ProgressIndicator old = ourIndicator.get();
    ourIndicator.set(indicator);
    indicator.start();
    try {
      return process.compute();
    }
    finally {
      indicator.stop();
      ourIndicator.set(old);
    }
  }

  /** Runs a task on the calling thread, then calls its success, cancel or failure hook and its finish hook. */
  public void run(Task task) {
    ProgressIndicator indicator = new ProgressIndicatorBase();
    runProcessWithProgressAsynchronously(task, indicator);
  }

  /**
   * Despite the name, this finishes the task and all its hooks on the calling thread before
   * returning, where the platform starts it on a background thread.
   */
  public void runProcessWithProgressAsynchronously(Task task, ProgressIndicator indicator) {
    try {
      runProcess(() -> task.run(indicator), indicator);
      if (indicator.isCanceled()) task.onCancel();
      else task.onSuccess();
    }
    catch (ProcessCanceledException e) {
      task.onCancel();
    }
    catch (Throwable t) {
      task.onThrowable(t);
    }
    finally {
      task.onFinished();
    }
  }
}
