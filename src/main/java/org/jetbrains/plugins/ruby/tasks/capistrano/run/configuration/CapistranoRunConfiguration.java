/*
 * Run configuration for one Capistrano task. It holds the task name, arguments, optional stage and
 * trace flag. Before running it checks that the SDK, working directory, task name and cap
 * executable are present. It passes execution to CapistranoRunCommandLineState and editing to
 * CapistranoRunConfigurationEditor. The shared externalizer persists the task fields, while the
 * trace flag is written as a separate option beside them, so readExternal and writeExternal must
 * handle both in the same way.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.text.StringUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;

/**
 * Runs one Capistrano task, for an optional stage, with its arguments and, if chosen, with --trace.
 */
public class CapistranoRunConfiguration extends AbstractRubyRunConfiguration<CapistranoRunConfiguration>
  implements CapistranoRunConfigurationParams {
  /**
   * Key of the trace flag in the saved element; if it is renamed, stored configurations load with
   * trace off.
   */
  @NonNls private static final String OPTION_TRACE = "CAPISTRANO_OPTION_TRACE";

  /**
   * Never null, because the setters turn null into an empty string.
   */
  private String myTaskName = "";
  private String myTaskArgs = "";
  /**
   * Null means no stage, and an empty string is never stored here.
   */
  @Nullable private String myStage;
  private boolean myOptionTrace;

  public CapistranoRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(project, factory);
  }

  @Override
  protected String getSerializationId() {
    return CapistranoRunConfigurationExternalizer.getInstance().getID();
  }

  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    // The checks run in a fixed order: SDK, working directory, task name, then executable.
    RunConfigurationUtil.inspectSDK(this, isExecution);
    RunConfigurationUtil.inspectWorkingDirectory(true, this, isExecution);
    // A name made only of spaces counts as missing.
    if (StringUtil.isEmptyOrSpaces(myTaskName)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("capistrano.run.configuration.task.not.specified"), isExecution);
    }
    // This is the same lookup the command line state makes, so a missing cap is reported during
    // validation and not only at launch.
    if (CapistranoUtil.getCapistranoExecutable(getSdk(), getModule()) == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("capistrano.run.configuration.executable.not.found"), isExecution);
    }
  }

  @Override
  @NotNull
  protected SettingsEditor<CapistranoRunConfiguration> createConfigurationEditor() {
    return new CapistranoRunConfigurationEditor(this);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment environment) throws ExecutionException {
    return new CapistranoRunCommandLineState(this, environment);
  }

  @Override
  public String getTaskName() {
    return myTaskName;
  }

  @Override
  public void setTaskName(@Nullable final String taskName) {
    // Null becomes "" so that getTaskName never returns null.
    myTaskName = StringUtil.notNullize(taskName);
  }

  @Override
  public String getTaskArgs() {
    return myTaskArgs;
  }

  @Override
  public void setTaskArgs(@Nullable final String taskArgs) {
    myTaskArgs = StringUtil.notNullize(taskArgs);
  }

  @Override
  @Nullable
  public String getStage() {
    return myStage;
  }

  @Override
  public void setStage(@Nullable final String stage) {
    // Both null and "" become null, so "production" is kept as it is but an empty field gives no
    // stage. A value of only spaces is not empty and would be stored, which the editor prevents by
    // trimming.
    myStage = StringUtil.isEmpty(stage) ? null : stage;
  }

  @Override
  public boolean isOptionTraceEnabled() {
    return myOptionTrace;
  }

  @Override
  public void setOptionTrace(final boolean optionTrace) {
    myOptionTrace = optionTrace;
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    // The externalizer reads the task fields after the superclass has read the base settings.
    CapistranoRunConfigurationExternalizer.getInstance().readExternal(this, element);
    // An element without the option falls back to "false", so it loads with trace off.
    myOptionTrace = Boolean.parseBoolean(readOption(element, OPTION_TRACE, "false"));
  }

  @Override
  public void writeExternal(@NotNull final Element element) {
    super.writeExternal(element);
    CapistranoRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    // The flag is written as "true" or "false", the form that readExternal parses.
    writeOption(element, OPTION_TRACE, String.valueOf(myOptionTrace));
  }
}
