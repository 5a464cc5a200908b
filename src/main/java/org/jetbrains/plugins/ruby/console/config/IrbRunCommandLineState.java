/*
 * Prepares and launches the process behind an IRB run configuration. The constructor installs an
 * IrbConsoleBuilder as the console builder. createRunCommandLine builds the command from the
 * configuration's script path and arguments, and createOSProcessHandler asks the runner for a
 * console process handler. createAndAttachConsole then builds the view and attaches it to that
 * handler. The process handler is returned unchanged, and no pseudo-terminal is requested.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.registry.Registry;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

public final class IrbRunCommandLineState extends RubyAbstractCommandLineState {
  /**
   * Identifier of the parameter group that holds the script path together with its arguments on
   * the command line.
   */
  @NonNls private static final String IRB_PARAMS_GROUP_ID = "ruby.irb.run.script";

  IrbRunCommandLineState(@NotNull IrbRunConfiguration configuration, @NotNull ExecutionEnvironment env) {
    super(configuration, env, false);
    final IrbRunConfiguration config = getConfig();
    // Every console created for this state comes from this builder, so it is always an
    // IrbRubyLanguageConsoleView.
    final TextConsoleBuilder consoleBuilder = new IrbConsoleBuilder(config.getProject(), config);
    setConsoleBuilder(consoleBuilder);
  }

  @Override
  protected ProcessHandler patchProcessHandler(@NotNull final ProcessHandler processHandler, @NotNull final RubyAbstractRunner runner) {
    return processHandler;
  }

  @Override
  protected boolean isUsePty() {
    return false;
  }

  @Override
  public IrbRunConfiguration getConfig() {
    return (IrbRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final IrbRunConfiguration config = getConfig();
    final RubyCommandLineData data = createDefaultCommandLine(config, getRunnerId());
    final GeneralCommandLine commandLine = data.getCommandLine();
    data.putUserData(RubyCommandLineData.DEBUG_CONSOLE_ALLOWED_KEY, true);
    // The script path opens its own parameter group, and the script arguments are added into that
    // same group.
    final ParamsGroup scriptParamsGroup = addExecutionScriptGroup(IRB_PARAMS_GROUP_ID, data, commandLine, config.getScriptPath());
    final Sdk sdk = config.getSdk();
    assert sdk != null;
    addParams(scriptParamsGroup, config.getScriptArgs());

    // The registry flag defaults to false, so Spring is disabled in the process environment unless
    // that flag is switched on.
    if (!Registry.is("rubymine.rails.console.use.spring", false)) {
      SpringUtil.disableSpring(commandLine.getEnvironment());
    }

    return data;
  }

  @Override
  @NotNull
  public ConsoleView createAndAttachConsole(@NotNull final Project project,
                                            @NotNull final ProcessHandler processHandler,
                                            @NotNull final Executor executor) throws ExecutionException {
    // Each call builds a new view. Attaching passes the process handler to the view, whose
    // attachToProcess hands it to the execute handler and disables the editor when the process
    // ends.
    final ConsoleView console = getConsoleBuilder().getConsole();
    console.attachToProcess(processHandler);
    return console;
  }

  @Override
  protected ProcessHandler createOSProcessHandler(@NotNull RubyRunner runner, @NotNull RubyCommandLine commandLine)
    throws ExecutionException {
    // The runner's console process handler replaces the default OS process handler for this
    // process.
    return runner.createConsoleProcessHandler(commandLine);
  }
}
