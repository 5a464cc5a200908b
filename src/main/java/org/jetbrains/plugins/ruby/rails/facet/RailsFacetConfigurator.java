package org.jetbrains.plugins.ruby.rails.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

/**
 * Gives the module of a folder opened as a project Rails support when the folder holds a Rails
 * application, as the module manager does for a module it creates for a Gemfile.
 */
public final class RailsFacetConfigurator implements DirectoryProjectConfigurator {
  @Override
  public void configureProject(@NotNull Project project,
                               @NotNull VirtualFile baseDir,
                               @NotNull Ref<Module> moduleRef,
                               boolean newProject) {
    // A folder that holds no Rails application is left as it is.
    if (!RailsUtil.containsRailsApp(baseDir.getPath())) return;
    // When no module was passed in, the module containing the folder is used.
    Module module = moduleRef.isNull() ? ModuleUtilCore.findModuleForFile(baseDir, project) : moduleRef.get();
    if (module != null) {
      // configureRailsFacet does nothing if the module already has a Rails facet, so running this
      // again adds no second facet.
      RailsFacetUtil.configureRailsFacet(baseDir, module);
    }
  }
}
