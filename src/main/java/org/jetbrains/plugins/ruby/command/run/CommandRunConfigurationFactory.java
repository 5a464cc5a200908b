/*
 * Creates command run configurations and fills in defaults from a module. The constructor hands
 * the base factory a lambda that builds each configuration. createConfigurationSettings makes
 * settings with an empty name, then applies the module defaults to the new configuration. Beyond
 * the base defaults, the working directory is set to the module's content root, but only when the
 * module has exactly one.
 */
package org.jetbrains.plugins.ruby.command.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public final class CommandRunConfigurationFactory extends RubyRunConfigurationFactoryBase {
  public CommandRunConfigurationFactory(CommandRunConfigurationType type) {
    super(type, (project, base) -> new CommandRunConfiguration(project, base));
  }

  public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull final Module module, @NotNull final String command) {
    final Project p = module.getProject();
    // The command argument is not used here, so the settings start with an empty name.
    final RunnerAndConfigurationSettings runnerAndConfigurationSettings = RunConfigurationUtil.createSettings(p, this, "");

    CommandRunConfiguration configuration = (CommandRunConfiguration)runnerAndConfigurationSettings.getConfiguration();
    initWithDefaultModule(configuration, module);
    return runnerAndConfigurationSettings;
  }

  @Override
  protected void initWithDefaultModule(final AbstractRubyRunConfiguration conf, @NotNull final Module module) {
    super.initWithDefaultModule(conf, module);
    // Runs after the base defaults, so this working directory replaces any value set there.
    conf.setWorkingDirectory(getWorkingDirectory(module));
  }

  @Nullable
  private static String getWorkingDirectory(@NotNull final Module module) {
    final ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
    if (rootManager == null) return null;

    final VirtualFile[] roots = rootManager.getContentRoots();
    // Only a single content root is used. Zero roots, or several such as two roots a and b, leave
    // no clear choice, so the method returns null.
    if (roots.length == 1) {
      final VirtualFile first = ArrayUtil.getFirstElement(roots);
      if (first == null) return null;

      return first.getPath();
    }

    return null;
  }
}
