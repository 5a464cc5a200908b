/*
 * Builds Rake run configurations for a module and a task. The constructor gives the base class a
 * creator for RakeRunConfiguration. createConfigurationSettings makes settings with an empty name,
 * and initConfiguration then fills in the name, task, arguments, environment and attached test
 * framework. Finally initWithDefaultModule applies module defaults and points the working
 * directory at the module's rake home directory. Default names join the task and the module name
 * and are produced lazily through a Supplier.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.TaskRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RakeRunConfigurationFactory extends RubyRunConfigurationFactoryBase {

  public RakeRunConfigurationFactory(RakeRunConfigurationType configurationType) {
    super(configurationType, (project, base) -> new RakeRunConfiguration(project, base));
  }

  @Override
  protected void initWithDefaultModule(AbstractRubyRunConfiguration conf, @NotNull Module module) {
    super.initWithDefaultModule(conf, module);
    VirtualFile rakeHomeDir = RakeUtil.getRakeHomeDir(module);
    // When RakeUtil finds no rake home directory, the working directory is set to null instead of
    // keeping what the superclass set.
    conf.setWorkingDirectory(rakeHomeDir != null ? rakeHomeDir.getPath() : null);
  }

  public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull final Module module, @NotNull final String taskFullName,
                                                                    @NotNull final String[] taskArgs, @NotNull final Map<String, String> env) {
    // Uses the default name: task "db:migrate" in module "web" gives "db:migrate: web".
    return createConfigurationSettings(module, taskFullName, taskArgs, env, getDefaultTaskConfigurationNameProducer(module, taskFullName));
  }

  public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull final Module module, @NotNull final String taskFullName,
                                                                    @NotNull final String[] taskArgs, @NotNull final Map<String, String> env,
                                                                    @NotNull final Supplier<String> configurationNameProducer) {
    // The name starts empty and initConfiguration replaces it from the producer; the cast relies
    // on the creator passed in the constructor building a RakeRunConfiguration.
    RunnerAndConfigurationSettings runSettings = RunConfigurationUtil.createSettings(module.getProject(), this, "");
    RakeRunConfiguration conf = (RakeRunConfiguration)runSettings.getConfiguration();
    initConfiguration(module, conf, taskFullName, taskArgs, env, configurationNameProducer);
    return runSettings;
  }

  private void initConfiguration(@NotNull final Module module, @NotNull final TaskRunConfiguration conf, @NotNull final String taskFullName,
                                 @NotNull final String[] taskArgs, @NotNull final Map<String, String> envs,
                                 @NotNull final Supplier<String> configurationNameProducer) {
    // The producer is called once here, for each configuration being set up.
    conf.setName(configurationNameProducer.get());
    conf.setTaskName(taskFullName);
    final String taskArgsString = RunConfigurationUtil.argsToString(taskArgs);
    // Empty arguments leave the configuration's existing task arguments as they are instead of
    // writing an empty string.
    if (!StringUtil.isEmpty(taskArgsString)) {
      conf.setTaskArgs(taskArgsString);
    }

    final Map<String, String> configEnvs = conf.getEnvs();
    // Entries are merged into the configuration's own map: keys already there are overwritten and
    // the others are kept.
    for (Map.Entry<String, String> entry : envs.entrySet()) {
      configEnvs.put(entry.getKey(), entry.getValue());
    }

    // A null result means the task needs no test framework and gives an empty list; otherwise
    // exactly one framework is attached.
    SupportedTestFramework framework = RakeUtil.taskRequiresTest(taskFullName);
    conf.setAttachedTestFrameworks(framework == null ? Collections.emptyList() : Collections.singletonList(framework));

    // Runs after the task fields are set and dispatches to the override above, so the working
    // directory is also set from the rake home directory.
    initWithDefaultModule((AbstractRubyRunConfiguration)conf, module);
  }

  @NotNull
  public static String getDefaultConfigurationNameForTask(@NotNull final Module module, @NotNull final String taskFullName) {
    return taskFullName + ": " + module.getName();
  }

  @NotNull
  public static Supplier<String> getDefaultTaskConfigurationNameProducer(@NotNull final Module module, @NotNull final String taskFullName) {
    // Building the name waits until get is called; callers wanting another name pass their own
    // Supplier to the five-argument overload.
    return () -> getDefaultConfigurationNameForTask(module, taskFullName);
  }
}
