// Stand-in for the host platform's com.intellij.execution.ui.RunContentManager.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** The runs shown for a project (a project service). */
public class RunContentManager {
  private final List<RunContentDescriptor> myDescriptors = new ArrayList<>();

  public RunContentManager(Project project) {
  }

  public static RunContentManager getInstance(Project project) {
    return project.getService(RunContentManager.class);
  }

  /**
   * This stub only records the descriptor, unlike the platform, which shows it in the run tool
   * window.
   */
  public synchronized void showRunContent(Executor executor, RunContentDescriptor descriptor) {
    myDescriptors.add(descriptor);
  }

  public synchronized List<RunContentDescriptor> getAllDescriptors() {
    return new ArrayList<>(myDescriptors);
  }
}
