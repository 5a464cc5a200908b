/*
 * Starts the Zeus server for the module in the current context. update shows and enables the
 * action only when ZeusUtil reports Zeus support for that module. actionPerformed looks through
 * the Zeus run configurations for one whose command is "start" and runs the first match. If none
 * exists, it builds a temporary "start" configuration for the module, fills in its name, module
 * and working directory, registers it with the RunManager and runs it.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RunZeusAction extends AnAction {
  public RunZeusAction() {
    super(RubyIcons.Zeus.Zeus);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The module comes from the event's data context and may be null; that null is passed straight
    // to hasZeusSupport.
    Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    e.getPresentation().setEnabledAndVisible(ZeusUtil.hasZeusSupport(module));
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    if (module == null) {
      return;
    }

    final VirtualFile root = RModuleUtil.getInstance().getFirstContentRoot(module);
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    // Both a first content root and a Ruby SDK are preconditions; without either, the action does
    // nothing.
    if (root == null || sdk == null) {
      return;
    }

    final RunManager runManager = RunManager.getInstance(module.getProject());
    List<RunnerAndConfigurationSettings> configurations = runManager.getConfigurationSettingsList(ZeusRunConfigurationType.getInstance());
    for (RunnerAndConfigurationSettings runnerAndConfigurationSettings : configurations) {
      // Every settings entry of the Zeus type is cast to ZeusRunConfiguration, so a different
      // configuration class here would throw ClassCastException.
      final ZeusRunConfiguration configuration = (ZeusRunConfiguration)runnerAndConfigurationSettings.getConfiguration();

      final String commandName = configuration.getCommandName();
      // Comparing from the literal side keeps a null command name from throwing. Only the first
      // "start" match is run, and the method then returns so no new configuration is created.
      if ("start".equals(commandName)) {
        ApplicationManager.getApplication().runReadAction(() ->
                                                            RunConfigurationUtil.executeConfiguration(runManager, runnerAndConfigurationSettings, null));
        return;
      }
    }

    // missing start configuration
    ApplicationManager.getApplication().runReadAction(() -> {
      ConfigurationFactory[] factories = ZeusRunConfigurationType.getInstance().getConfigurationFactories();
      // A new configuration is created only when the type exposes exactly one factory; with zero
      // or several, the action ends without running anything.
      if (factories.length == 1) {
        ConfigurationFactory factory = factories[0];
        final Project project = module.getProject();
        final RunnerAndConfigurationSettings settings =
          RunConfigurationUtil.createSettings(project, factory, "");
        ZeusRunConfiguration configuration = (ZeusRunConfiguration)settings.getConfiguration();
        configuration.setName(RBundle.message("zeus.server.action.start", module.getName()));
        configuration.setCommandName("start");
        configuration.setModule(module);

        // The working directory is filled only if it is blank or whitespace after creation. It
        // uses the module's first content root converted to platform separators, so a root of
        // /work/app becomes \work\app on Windows.
        if (StringUtil.isEmptyOrSpaces(configuration.getWorkingDirectory())) {
          VirtualFile moduleRoot = RModuleUtil.getInstance().getFirstContentRoot(module);
          if (moduleRoot != null) {
            configuration.setWorkingDirectory(FileUtil.toSystemDependentName(moduleRoot.getPath()));
          }
        }

        // The new settings are registered with the RunManager as its temporary configuration
        // before they are executed.
        runManager.setTemporaryConfiguration(settings);
        RunConfigurationUtil.executeConfiguration(runManager, settings, null);
      }
    });
  }
}
