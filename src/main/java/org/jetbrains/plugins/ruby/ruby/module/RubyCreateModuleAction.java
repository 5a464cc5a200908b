/*
 * Action that creates Ruby modules for selected directories. Both update and actionPerformed
 * compute the same candidate list from the event's selected files. A directory qualifies when
 * BundlerUtil finds a Gemfile for it, it belongs to some module, and it is not already one of that
 * module's content roots. The action is shown and enabled only when at least one directory
 * qualifies. On invocation, each qualifying directory is handed to RubyModuleManager to be removed
 * from the blacklist and given a module if needed.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import icons.RubyIcons;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;

public class RubyCreateModuleAction extends AnAction {
  public RubyCreateModuleAction() {
    super(RBundle.message("module.manager.mark.directory.title"), null, RubyIcons.Ruby.Ruby_module_closed);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isEnabled(e));
  }

  private static boolean isEnabled(@NotNull AnActionEvent e) {
    return !getDirectoriesFromEvent(e).isEmpty();
  }

  @NotNull
  private static List<VirtualFile> getDirectoriesFromEvent(@NotNull AnActionEvent e) {
    // No selection, no project or a disposed project yields an empty list, which hides the action.
    final VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    final Project project = getEventProject(e);
    if (files == null || project == null || project.isDisposed()) {
      return Collections.emptyList();
    }
    // Example: selecting a plain file, a directory for which getGemfile returns null, and a
    // Gemfile directory inside a module rooted at its parent keeps only the last one.
    final List<VirtualFile> directories =
      ContainerUtil.filter(files, file -> {
        if (!file.isDirectory()) { return false; }
        if (BundlerUtil.getGemfile(project, file) == null) { return false; }
        final Module containingModule = ModuleUtilCore.findModuleForFile(file, project);
        // Files outside every module are skipped.
        if (containingModule == null) { return false; }
        ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(containingModule);
        final VirtualFile[] contentRoots = moduleRootManager.getContentRoots();
        // a directory that is already a content root of its module needs no new module
        return ContainerUtil.find(contentRoots, root -> file.equals(root)) == null;
      });
    return directories;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = getEventProject(e);
    // Candidates are recomputed from this event, so the checks made in update are repeated here
    // before anything changes.
    final List<VirtualFile> commandLineFiles = getDirectoriesFromEvent(e);
    if (project == null || commandLineFiles.isEmpty()) {
      return;
    }
    // Each directory is processed on its own, in selection order.
    commandLineFiles.forEach(directory -> {
      RubyModuleManager.getInstance(project).unblacklistRootAndAddModuleIfNecessary(directory);
    });
  }

  /**
   * Returning true asks the platform to run actionPerformed inside a transaction.
   */
  @Override
  public boolean startInTransaction() {
    return true;
  }
}
