/*
 * Accessors for a run configuration's task name and arguments; setters accept null values.
 */
package org.jetbrains.plugins.ruby.tasks;

import org.jetbrains.annotations.Nullable;

public interface TaskRunConfigurationParams {
  public String getTaskName();
  public String getTaskArgs();
  public void setTaskName(@Nullable String taskName);
  public void setTaskArgs(@Nullable String taskArgs);
}
