/*
 * Run configuration that launches an executable provided by a Ruby gem, keeping the gem name,
 * executable name and arguments. The editor and the externalizer work on these values through the
 * params interface. Validation checks that both names are given and that RubyGemExecutionContext
 * can locate the script for the configured SDK and module. A CommandRunCommandLineState performs
 * the actual run. Persistence lets the base class handle its own data first, then the externalizer
 * handles the three gem fields.
 */
package org.jetbrains.plugins.ruby.command.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class CommandRunConfiguration extends AbstractRubyRunConfiguration<CommandRunConfiguration> implements CommandRunConfigurationParams {
  public final static String COMMAND_RUN_CONFIGURATION = "COMMAND_RUN_CONFIGURATION";

  /**
   * The fields start empty, and the setters turn null into an empty string. The getters therefore
   * never return null, though validateConfiguration still checks for null as well as empty.
   */
  private String myGemName = "";
  private String myExecutableName = "";
  private String myExecutableArguments = "";

  protected CommandRunConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory);
  }

  @Override
  protected String getSerializationId() {
    return COMMAND_RUN_CONFIGURATION;
  }

  @Override
  protected SettingsEditor<CommandRunConfiguration> createConfigurationEditor() {
    return new CommandRunConfigurationEditor(getProject(), this);
  }

  /**
   * Checks are made in order: missing gem name, then missing executable, then an unresolvable
   * script path. Because of the else-if chain only one message is raised, and the script lookup
   * happens only when both names are non-empty. isExecution chooses which kind of exception
   * RunConfigurationUtil throws.
   */
  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    final String gemName = getGemName();
    final String executableName = getExecutableName();
    if (gemName == null || gemName.isEmpty()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException("Specify gem name", isExecution);
    }
    else if (executableName == null || executableName.isEmpty()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException("Specify gem executable", isExecution);
    }
    else if (RubyGemExecutionContext.getScriptPath(getSdk(), getModule(), gemName, executableName) == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException("Gem executable can't be found", isExecution);
    }
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment env) throws ExecutionException {
    return new CommandRunCommandLineState(this, env);
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    // The base class reads its shared settings before the externalizer fills in the gem fields.
    // writeExternal follows the same order.
    super.readExternal(element);
    CommandRunConfigurationExternalizer.getInstance().readExternal(this, element);
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    CommandRunConfigurationExternalizer.getInstance().writeExternal(this, element);
  }

  @Override
  public String getGemName() {
    return myGemName;
  }

  @Override
  public void setGemName(final String name) {
    myGemName = StringUtil.notNullize(name);
  }

  @Override
  public String getExecutableName() {
    return myExecutableName;
  }

  @Override
  public String getExecutableArguments() {
    return myExecutableArguments;
  }

  @Override
  public void setExecutableName(@Nullable final String name) {
    myExecutableName = StringUtil.notNullize(name);
  }

  @Override
  public void setExecutableArguments(@Nullable final String args) {
    myExecutableArguments = StringUtil.notNullize(args);
  }

  /**
   * Copies the three values through the target's setters. On a CommandRunConfiguration target, a
   * null from the source becomes an empty string.
   */
  public static void copyParams(CommandRunConfigurationParams fromParams, CommandRunConfigurationParams toParams) {
    toParams.setGemName(fromParams.getGemName());
    toParams.setExecutableName(fromParams.getExecutableName());
    toParams.setExecutableArguments(fromParams.getExecutableArguments());
  }
}
