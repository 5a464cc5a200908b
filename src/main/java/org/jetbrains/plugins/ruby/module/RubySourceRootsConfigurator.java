/*
 * Adds the standard test source roots to the configured module when the project SDK is a Ruby SDK.
 * The model update is deferred until the project is initialised, and nothing happens if no module
 * was passed in.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.wizard.RubyFrameworkProjectGenerator;

public final class RubySourceRootsConfigurator implements DirectoryProjectConfigurator {

  @Override
  public void configureProject(
      @NotNull Project project,
      @NotNull VirtualFile baseDir,
      @NotNull Ref<Module> moduleRef,
      boolean newProject
  ) {
    // The SDK is checked now, at configuration time, but the module is read from the ref only when
    // the deferred task runs.
    if (isRubyProject(project) && !moduleRef.isNull()) {
      StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> {
        ModuleRootModificationUtil.updateModel(
            moduleRef.get(),
            model -> RubyFrameworkProjectGenerator.setupStandardTestSourceRoots(baseDir, model)
        );
      });
    }
  }

  /**
   * The result depends only on the project-level SDK, not on any SDK set on the module.
   */
  private static boolean isRubyProject(@NotNull Project project) {
    final ProjectRootManager prm = ProjectRootManager.getInstance(project);
    return RubySdkUtil.isRubySDK(prm.getProjectSdk());
  }

}
