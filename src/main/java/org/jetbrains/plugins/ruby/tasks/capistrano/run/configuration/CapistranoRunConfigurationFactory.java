/*
 * Creates Capistrano run configurations for the Ruby run configuration framework. The base class
 * receives a constructor lambda that builds each CapistranoRunConfiguration.
 * createConfigurationSettings builds a named configuration for one module and task. Module
 * defaults come from initWithDefaultModule, which also sets the working directory to the module's
 * content root when there is exactly one.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public final class CapistranoRunConfigurationFactory extends RubyRunConfigurationFactoryBase {

  public CapistranoRunConfigurationFactory(@NotNull CapistranoRunConfigurationType type) {
    // The base class calls this lambda whenever it needs a fresh configuration for a project.
    super(type, (project, base) -> new CapistranoRunConfiguration(project, base));
  }

  public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull Module module, @NotNull String taskName) {
    RunnerAndConfigurationSettings settings = RunConfigurationUtil
      .createSettings(module.getProject(), this, "");

    CapistranoRunConfiguration configuration = (CapistranoRunConfiguration) settings.getConfiguration();
    // For task "deploy" in module "web" the name becomes "deploy: web".
    configuration.setName(taskName + ": " + module.getName());
    configuration.setTaskName(taskName);

    // Defaults are applied after the name and task are set, so they are added on top of those
    // values.
    initWithDefaultModule(configuration, module);

    return settings;
  }

  @Override
  protected void initWithDefaultModule(AbstractRubyRunConfiguration conf, @NotNull Module module) {
    super.initWithDefaultModule(conf, module);
    // The base defaults are applied first and the working directory is set after them; it may be
    // null, and null is passed to the setter unchanged.
    conf.setWorkingDirectory(getWorkingDirectory(module));
  }

  // Only a module with exactly one content root has an unambiguous working directory
  @Nullable
  private static String getWorkingDirectory(@NotNull Module module) {
    ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
    if (rootManager != null) {
      VirtualFile[] roots = rootManager.getContentRoots();
      // Zero or several content roots fall through to the null result.
      if (roots.length == 1) {
        VirtualFile root = ArrayUtil.getFirstElement(roots);
        if (root != null) {
          return root.getPath();
        }
      }
    }
    return null;
  }

}
