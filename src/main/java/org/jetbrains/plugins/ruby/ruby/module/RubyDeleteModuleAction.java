/*
 * Action that removes an automatically created Ruby module. It applies when exactly one directory
 * is selected and that directory is the module's sole content root. Both update and
 * actionPerformed go through getModuleToRemove, so the action is visible only when a removal would
 * happen. The removal itself runs inside a write action.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public class RubyDeleteModuleAction extends AnAction {
  public RubyDeleteModuleAction() {
    super(RBundle.message("module.manager.unmark.directory.title"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isEnabled(e));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Module element = getModuleToRemove(e);
    if (element == null) {
      return;
    }
    // disposeModule changes the project model, which must be done under the write lock that
    // WriteAction.run takes.
    WriteAction.run(() -> ModuleManager.getInstance(element.getProject()).disposeModule(element));
  }

  private static boolean isEnabled(@NotNull AnActionEvent e) {
    return getModuleToRemove(e) != null;
  }

  @Nullable
  private static Module getModuleToRemove(@NotNull AnActionEvent e) {
    final VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    // Multiple selection or no selection disables the action.
    if (files == null || files.length != 1 || files[0] == null) {
      return null;
    }
    if (!files[0].isDirectory()) {
      return null;
    }
    final VirtualFile selectedDirectory = files[0];
    Project project = getEventProject(e);
    if (project == null) {
      return null;
    }
    final Module containingModule = ModuleUtilCore.findModuleForFile(selectedDirectory, project);
    if (containingModule == null) {
      return null;
    }
    final RubyModuleProperties properties = RubyModuleProperties.getInstance(containingModule);
    // Modules whose properties are not marked auto-created are never offered for removal.
    if (!properties.isAutoCreated()) {
      return null;
    }
    VirtualFile[] contentRoots = ModuleRootManager.getInstance(containingModule).getContentRoots();
    // Example: a module with roots /app and /lib is kept even if /app is selected, since it has
    // two roots; a module whose only root is /app is returned when /app is selected.
    if (contentRoots.length == 1 && selectedDirectory.equals(contentRoots[0])) {
      return containingModule;
    }
    return null;
  }
}
