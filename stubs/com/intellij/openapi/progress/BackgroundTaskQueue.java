// Stand-in for the host platform's com.intellij.openapi.progress.BackgroundTaskQueue.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/** Runs tasks one after another; the stand-in runs each when it is queued. */
public class BackgroundTaskQueue {
  private final String myTitle;

  public BackgroundTaskQueue(Project project, String title) {
    myTitle = title;
  }

  public synchronized void run(Task.Backgroundable task) {
    ProgressManager.getInstance().run(task);
  }

  /**
   * Always true here; the platform reports whether tasks are pending.
   */
  public boolean isEmpty() {
    return true;
  }

  @Override
  public String toString() {
    return myTitle;
  }
}
