package org.jetbrains.plugins.ruby.command.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

/**
 * Command line of a gem command run: the gem's executable script, then the command's arguments.
 */
public class CommandRunCommandLineState extends RubyAbstractCommandLineState {
  @NonNls private static final String GEM_COMMAND_PARAMS_GROUP_ID = "gem.command.run.script";

  public CommandRunCommandLineState(@NotNull final CommandRunConfiguration config, @NotNull final ExecutionEnvironment environment) {
    super(config, environment, false);
  }

  @Override
  public CommandRunConfiguration getConfig() {
    return (CommandRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final CommandRunConfiguration config = getConfig();
    final RubyCommandLineData data = createDefaultCommandLine(config, getRunnerId());
    final GeneralCommandLine commandLine = data.getCommandLine();
    final String scriptPath =
      RubyGemExecutionContext.getScriptPath(config.getSdk(), config.getModule(), config.getGemName(), config.getExecutableName());
    if (scriptPath == null) {
      throw new ExecutionException("Executable '" + config.getExecutableName() + "' of gem '" + config.getGemName() + "' can't be found");
    }
    final ParamsGroup group = addExecutionScriptGroup(GEM_COMMAND_PARAMS_GROUP_ID, data, commandLine, scriptPath);
    addParams(group, config.getExecutableArguments());
    return data;
  }
}
