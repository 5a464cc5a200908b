/*
 * Builds the process command line and console filters for running a single Ruby script.
 * createRunCommandLine starts from the base class's default command line for this runner, then
 * appends one parameter group holding the script path followed by the configured script arguments.
 * createConsoleMessageFilters extends the inherited filter list using the project, the SDK and the
 * script's parent directory.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

public class RubyRunCommandLineState extends RubyAbstractCommandLineState {

  private static final Logger LOG = Logger.getInstance(RubyRunCommandLineState.class);
  /**
   * Identifier of the parameter group that holds the script path and its arguments on the command
   * line.
   */
  @NonNls private static final String RUBY_SCRIPT_PARAMS_GROUP_ID = "ruby.run.script";


  public RubyRunCommandLineState(@NotNull RubyRunConfiguration config, @NotNull ExecutionEnvironment env){
    super(config, env, false);
  }

  @Override
  public RubyRunConfiguration getConfig() {
    // The constructor only accepts a RubyRunConfiguration, so this downcast relies on the base
    // class handing back that same configuration.
    return (RubyRunConfiguration) super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    RubyRunConfiguration config = getConfig();
    RubyCommandLineData data = createDefaultCommandLine(config, getRunnerId());
    GeneralCommandLine cmdLine = data.getCommandLine();
    RubyRunner runner = data.getUserData(RubyCommandLineData.RUNNER_KEY);
    // Checks that the default command line data carries a runner under RUNNER_KEY; the script
    // group is built on top of that data.
    LOG.assertTrue(runner != null);

    // Script path and its arguments
    ParamsGroup paramsGroup = addExecutionScriptGroup(RUBY_SCRIPT_PARAMS_GROUP_ID, data, cmdLine, config.getScriptPath());
    // The arguments go into the same group after the script path, so they are passed to the script
    // rather than to the interpreter.
    addParams(paramsGroup, config.getScriptArgs());

    return data;
  }

  @Override
  public List<Filter> createConsoleMessageFilters() {
    List<Filter> result = super.createConsoleMessageFilters();
    RubyRunConfiguration config = getConfig();
    Project project = config.getProject();
    // The script's parent directory becomes the working path given to the console filters.
    String workingPath = VfsUtil.getParentDir(config.getScriptPath());
    Sdk sdk = config.getSdk();
    addConsoleFilters(result, project, sdk, workingPath);
    return result;
  }
}
