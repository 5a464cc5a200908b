/*
 * Checks run in a fixed order: the SDK, then the optional working directory, then the script. The
 * first failing check throws, either as an execution error or as an editor error, depending on
 * isExecution. The settings editor and the command line state are created on demand from this
 * configuration. The suggested name comes from the script's file name.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationWithScriptPath;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

/**
 * Runs a Ruby script with the chosen interpreter, in the working directory.
 */
public class RubyRunConfiguration extends AbstractRubyRunConfigurationWithScriptPath<RubyRunConfiguration>
  implements RubyRunConfigurationParams {
  @NonNls private static final String SERIALIZATION_ID = "RubyRunConfiguration";

  public RubyRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(project, factory);
  }

  @Override
  protected String getSerializationId() {
    return SERIALIZATION_ID;
  }

  /** The SDK must be valid, the script must be given and exist, and a given working directory too. */
  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    RunConfigurationUtil.inspectSDK(this, isExecution);
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
    final String script = getScriptPath();
    if (StringUtil.isEmptyOrSpaces(script)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException("The Ruby script is not specified", isExecution);
      // The helper always throws; this return only tells the compiler that an empty script never
      // reaches the file checks below.
      return;
    }
    File file = new File(script);
    // A relative script is resolved against the working directory when one is set. For example,
    // "bin/app.rb" with working directory "/home/p" is checked as "/home/p/bin/app.rb". Without a
    // working directory, it is checked against the process's current directory.
    if (!file.isAbsolute() && !StringUtil.isEmpty(getWorkingDirectory())) file = new File(getWorkingDirectory(), script);
    if (!file.isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException("The Ruby script '" + script + "' does not exist", isExecution);
    }
  }

  @NotNull
  @Override
  protected SettingsEditor<RubyRunConfiguration> createConfigurationEditor() {
    return new RubyRunConfigurationEditor(getProject(), this);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment environment) throws ExecutionException {
    return new RubyRunCommandLineState(this, environment);
  }

  @Override
  public String suggestedName() {
    final String script = getScriptPath();
    if (StringUtil.isEmpty(script)) return null;
    // Drops the folders and the last extension, so "scripts/server.rb" suggests "server". An empty
    // or null path gives null.
    return FileUtilRt.getNameWithoutExtension(new File(script).getName());
  }
}
