/*
 * Abstract per-module service that exposes Capistrano actions and tasks, with refresh to rebuild
 * them. getInstance looks up the implementation through the module's service manager, so each
 * module gets its own instance. Callers can fetch a single action by name or read the full
 * collections of actions and tasks.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.tasks.capistrano.actions.CapistranoAction;
import org.jetbrains.plugins.ruby.tasks.capistrano.task.CapistranoTask;

public abstract class CapistranoTaskModuleCache {
  public abstract void refresh();
  public abstract Collection<CapistranoAction> getActions();
  public abstract Set<CapistranoTask> getTasks();
  public abstract CapistranoAction getActionByName(String name);

  public static CapistranoTaskModuleCache getInstance(@NotNull Module module) {
    return ModuleServiceManager.getService(module, CapistranoTaskModuleCache.class);
  }
}
