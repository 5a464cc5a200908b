/*
 * Helpers that decide where Rake actions apply. One sets visibility by whether the project has any
 * Ruby-supported module. getContextModule picks the module to run tasks for: it prefers an
 * explicit module from the context and otherwise falls back to the only Rake file in the whole
 * project.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RakeActionsUtil {
  public static void setRakeActionVisibility(final @NotNull AnActionEvent event) {
    final Project project = event.getData(CommonDataKeys.PROJECT);
    // Visible only when a project is present and at least one of its modules has Ruby support.
    event.getPresentation().setVisible(project != null &&
                                       RModuleUtil.getInstance().getAllModulesWithRubySupport(project).length > 0);
  }

  /**
   * Finds the module to run Rake tasks for.
   *
   * @param dataContext context to look the module up in
   * @return Module or null
   */
  @Nullable
  public static Module getContextModule(@NotNull final DataContext dataContext) {
    final Module explicitModule = getExplicitModule(dataContext);
    if (explicitModule != null) {
      return explicitModule;
    }
    // if only one module with RAKE - use this module

    Project project = CommonDataKeys.PROJECT.getData(dataContext);

    if (project == null) {
      return null;
    }

    // Pairs every Ruby module with each of its Rake files, so the list counts files, not modules.
    final List<Pair<Module, VirtualFile>> moduleWithRakefileList =
      Arrays
        .stream(RModuleUtil.getInstance().getAllModulesWithRubySupport(project))
        .flatMap(module -> RakeUtilBase.getRakeFiles(module).stream().map(rakeFile -> Pair.create(module, rakeFile)))
        .collect(Collectors.toList());

    // A module is chosen only when exactly one pair exists. A single module with two Rake files
    // gives null, and so do two modules with one file each.
    return moduleWithRakefileList.size() == 1 ? moduleWithRakefileList.get(0).first : null;
  }

  @Nullable
  private static Module getExplicitModule(@NotNull final DataContext dataContext) {
    final Module module = LangDataKeys.MODULE.getData(dataContext);
    // The context module counts only if it has a Ruby SDK and exactly one Rake file. With no file
    // or several files, the caller falls back to the project-wide search.
    if (RModuleUtil.getInstance().findRubySdkForModule(module) == null) {
      return null;
    }

    final List<VirtualFile> files = RakeUtilBase.getRakeFiles(module);
    return files.size() == 1 ? module : null;
  }
}
