/*
 * Action that asks the module's rake task cache to reload its tasks, passing the module's SDK; it
 * is enabled only when the event's data context gives a module that has an SDK. A single shared
 * instance is handed out by getInstance.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the module's rake tasks again.
 */
public class ReloadRakeTasksAction extends AnAction {
  private static final ReloadRakeTasksAction INSTANCE = new ReloadRakeTasksAction();

  @NotNull
  public static ReloadRakeTasksAction getInstance() {
    return INSTANCE;
  }

  private ReloadRakeTasksAction() {
    super("Reload Rake Tasks", "Read the rake tasks of the module again", null);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Module module = LangDataKeys.MODULE.getData(e.getDataContext());
    e.getPresentation().setEnabled(module != null && ModuleRootManager.getInstance(module).getSdk() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Module module = LangDataKeys.MODULE.getData(e.getDataContext());
    // Checks the module and SDK again instead of relying on update's enabled state, so a missing
    // module or SDK ends the call without doing anything.
    if (module == null) return;
    Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
    if (sdk == null) return;
    RakeTaskModuleCache.getInstance(module).reloadTasks(true, sdk);
  }
}
