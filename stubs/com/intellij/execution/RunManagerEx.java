// Stand-in for the host platform's com.intellij.execution.RunManagerEx.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** The run manager, with the tasks that run before each configuration (a project service). */
public class RunManagerEx extends RunManager {
  private final Map<RunConfiguration, List<BeforeRunTask<?>>> myBeforeRunTasks = new IdentityHashMap<>();

  public RunManagerEx(Project project) {
    super(project);
  }

  public static RunManagerEx getInstanceEx(Project project) {
    return project.getService(RunManagerEx.class);
  }

  public synchronized List<BeforeRunTask<?>> getBeforeRunTasks(RunConfiguration configuration) {
    return new ArrayList<>(myBeforeRunTasks.getOrDefault(configuration, new ArrayList<>()));
  }

  public synchronized void setBeforeRunTasks(RunConfiguration configuration, List<BeforeRunTask<?>> tasks) {
    myBeforeRunTasks.put(configuration, new ArrayList<>(tasks));
  }

  /** The configuration's before-run tasks of the provider with the given id. */
  @SuppressWarnings("unchecked")
  public synchronized <T extends BeforeRunTask<?>> List<T> getBeforeRunTasks(RunConfiguration configuration, Key<T> providerId) {
    List<T> result = new ArrayList<>();
    for (BeforeRunTask<?> task : myBeforeRunTasks.getOrDefault(configuration, new ArrayList<>())) {
      if (task.getProviderId() == providerId) result.add((T)task);
    }
    return result;
  }
}
