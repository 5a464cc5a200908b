/*
 * Per-module store of the Rake task tree, its loading flag and the actions built for each task,
 * obtained as a module component. Subclasses supply how tasks are loaded and kept.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public abstract class RakeTaskModuleCache {

  public static RakeTaskModuleCache getInstance(@NotNull final Module module) {
    // Fetched as a module component, so each module has its own cache.
    return module.getComponent(RakeTaskModuleCache.class);
  }

  public abstract void reloadTasks(final boolean autoExpand, final Sdk sdk);

  public abstract boolean isLoadingTasks();

  public abstract void setLoadingTasks(boolean isLoading);

  @Nullable
  public abstract RakeTask getRakeTasks();

  public abstract void setRakeTasks(@Nullable RakeTask task);

  @Nullable
  public abstract List<RakeTask> getRakeTaskCmdsList();

  @Nullable
  public abstract RakeTask getTaskBy(@NotNull final String path);

  @Nullable
  public abstract AnAction getActionForTask(@NotNull final String fullCommand);

  @NotNull
  public abstract AnAction[] getRakeActions();

  @NonNls
  @NotNull
  public static String getActionId(final String taskFullName) {
    // Action ids are the full task command with a "rake:" prefix, so "build" becomes "rake:build".
    return "rake:" + taskFullName;
  }
}
