package org.jetbrains.plugins.ruby.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public class RubySdkConfigurator implements DirectoryProjectConfigurator {

  /**
   * Takes care of installing project-wide default SDK if need be.
   *
   * @param project a project to configure.
   * @param baseDir a base directory provided by the project generator.
   * @param moduleRef a ref which may contain a module previously configured by other configurators.
   */
  @Override
  public void configureProject(
      @NotNull Project project,
      @NotNull VirtualFile baseDir,
      @NotNull Ref<Module> moduleRef,
      boolean newProject
  ) {
    // Only Ruby or JRuby SDK types are considered when choosing the project SDK.
    SdkConfigurationUtil.configureDirectoryProjectSdk(
        project,
        null,
        new SdkType[]{RubySdkType.getInstance(), JRubySdkType.getInstance()}
    );

    // Runs after the project SDK is set so the module can inherit it.
    fixModuleSdkIfNecessary(project);
    // As the version managers' refreshers do for an SDK they set, the SDK's gems are loaded.
    GemManager.getInstance().refresh(ProjectRootManager.getInstance(project).getProjectSdk());
  }

  /**
   * Makes the first module inherit the project SDK if it has an explicit SDK set.
   */
  private static void fixModuleSdkIfNecessary(@NotNull Project project) {
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    if (modules.length > 0) {
      final Module module = modules[0];
      final ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
      // Skipping modules that already inherit avoids an unneeded root model change.
      if (!rootManager.isSdkInherited()) {
        ModuleRootModificationUtil.setSdkInherited(module);
      }
    }
  }
}
