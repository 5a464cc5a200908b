package com.intellij.lang.puppet.adapters;

import com.intellij.lang.puppet.project.PuppetEntity;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tool that installs the modules a Puppet module or environment depends on.
 */
public abstract class PuppetDependencyManagerAdapter {
  /**
   * Adapters register under this extension point. Their registration order decides which one
   * findAdapter returns.
   */
  public static final ExtensionPointName<PuppetDependencyManagerAdapter> EP_NAME =
    ExtensionPointName.create("com.intellij.lang.puppet.dependencyManagerAdapter");

  public abstract boolean isApplicable(@NotNull PuppetEntity entity);

  protected abstract void installDependencies(@NotNull PuppetEntity puppetEntity, @NotNull ProgressIndicator indicator);

  /** The first registered adapter that can install the entity's dependencies. */
  @Nullable
  public static PuppetDependencyManagerAdapter findAdapter(@NotNull PuppetEntity entity) {
    for (PuppetDependencyManagerAdapter adapter : EP_NAME.getExtensionList()) {
      // The first applicable adapter wins. Null means no registered tool can install for this
      // entity.
      if (adapter.isApplicable(entity)) return adapter;
    }
    return null;
  }

  public void install(@NotNull PuppetEntity entity, @NotNull ProgressIndicator indicator) {
    // install only delegates; subclasses do the work in installDependencies.
    installDependencies(entity, indicator);
  }

  /** After an install: reloads the entity's directory from disk, so the new modules are seen, then runs the follow-up. */
  protected void doPostInstallationWork(@NotNull PuppetEntity puppetEntity, @NotNull Runnable afterRefresh) {
    // For an invalid entity, nothing is refreshed and afterRefresh is not run either.
    if (!puppetEntity.isValid()) return;
    // The refresh is synchronous and recursive, so newly installed files are visible when
    // afterRefresh runs.
    puppetEntity.getRoot().refresh(false, true);
    afterRefresh.run();
  }

  /** Excludes a directory from the content of the module that holds it. */
  protected static void excludeVirtualFile(@NotNull Project project, @NotNull VirtualFile file) {
    // A file outside every module is left as it is.
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) return;
    ModuleRootModificationUtil.updateModel(module, model -> {
      for (ContentEntry entry : model.getContentEntries()) {
        VirtualFile root = entry.getFile();
        // Only the first content root holding the file gets the exclusion. The non-strict check
        // lets the root itself match.
        if (root != null && VfsUtilCore.isAncestor(root, file, false)) {
          entry.addExcludeFolder(file);
          return;
        }
      }
    });
  }
}
