package org.jetbrains.plugins.ruby.ruby.debugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.attach.EnvironmentAwareHost;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugMode;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

/**
 * The command line that attaches the debugger to a running Ruby process: the SDK's interpreter
 * runs the debug gem's attach script (see {@link RubyDebugMode#ATTACH_MODE}) with the process id,
 * the interpreter path and the usual debugger options and ports. Attaching to another process
 * needs the rights to trace it, so the command asks for sudo. The SDK is the one the attach
 * provider matched to the process on its host; it chooses how the command is run.
 */
public final class RubyAttachCommandLineState extends RubyAbstractCommandLineState {
  /**
   * The attach script reads these two options. For example, "--pid 4321 --ruby-path <interpreter
   * path>".
   */
  private static final String PID_OPTION = "--pid";
  private static final String RUBY_PATH_OPTION = "--ruby-path";

  @NotNull private final Sdk mySdk;
  @NotNull private final ProcessInfo myProcessInfo;

  private RubyAttachCommandLineState(@NotNull AbstractRubyRunConfiguration config,
                                     @NotNull ExecutionEnvironment environment,
                                     @NotNull Sdk sdk,
                                     @NotNull ProcessInfo processInfo) {
    super(config, environment, false);
    mySdk = sdk;
    myProcessInfo = processInfo;
  }

  /**
   * The state of an attach session to the process, run with the SDK under a Ruby configuration
   * made for it, in the Debug executor.
   */
  @NotNull
  public static RubyAttachCommandLineState create(@NotNull Project project,
                                                  @NotNull EnvironmentAwareHost host,
                                                  @NotNull ProcessInfo processInfo,
                                                  @NotNull Sdk sdk) {
    // A throwaway Ruby script configuration named after the process, such as "Attach to 4321". It
    // carries the SDK and the environment variables for the command.
    final RunnerAndConfigurationSettings settings =
      RunConfigurationUtil.createSettings(project, RubyRunConfigurationType.getInstance().getRubyScriptFactory(),
                                          "Attach to " + processInfo.getPid());
    final AbstractRubyRunConfiguration configuration = (AbstractRubyRunConfiguration)settings.getConfiguration();
    // Both the SDK and the flag are set, so the configuration runs with the SDK matched to the
    // process rather than choosing its own.
    configuration.setAlternativeSdk(sdk);
    configuration.setShouldUseAlternativeSdk(true);
    // A Debug executor with the Ruby debug runner, so the state is launched as a debug session.
    final ExecutionEnvironment environment =
      new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), new RubyDebugRunner(), settings, project);
    return new RubyAttachCommandLineState(configuration, environment, sdk, processInfo);
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final AbstractRubyRunConfiguration config = getConfig();
    // This is a copy, so the builder can add variables without changing the configuration's own
    // map.
    final Map<String, String> environment = new HashMap<>(config.getEnvs());
    // The builder appends arguments in call order. The pid and interpreter options therefore
    // follow the attach executable and come before the debugger options.
    return new AttachCommandLineDataBuilder(config, environment, RunnerUtil.getRunner(mySdk, config.getModule()), mySdk)
        .setAskForSudo(true)
        .setRubyDebugIdeExecutable()
        .setProcess(myProcessInfo.getPid(), RubySdkAdditionalData.getInterpreterPathFor(mySdk))
        .setRdebugOptions()
        .putRunner()
        .build();
  }

  private static final class AttachCommandLineDataBuilder extends RubyDebugCommandLineDataBuilderBase<AttachCommandLineDataBuilder> {
    AttachCommandLineDataBuilder(@NotNull AbstractRubyRunConfiguration config,
                                 @NotNull Map<String, String> environment,
                                 @NotNull RubyRunner runner,
                                 @NotNull Sdk sdk) throws ExecutionException {
      super(config, environment, runner, sdk, RubyDebugMode.ATTACH_MODE);
    }

    /** The process to attach to and the interpreter it runs, given to the attach script. */
    @NotNull
    AttachCommandLineDataBuilder setProcess(int pid, @NotNull String rubyPath) {
      // Both options always go in as a pair.
      myArgs.add(PID_OPTION);
      myArgs.add(String.valueOf(pid));
      myArgs.add(RUBY_PATH_OPTION);
      myArgs.add(rubyPath);
      return this;
    }
  }
}
