/*
 * Contract for running Ruby commands against an SDK. Implementations build a RubyCommandLine from
 * a runner context, run it to a ProcessOutput, create process handlers, and supply the parent
 * environment, path mappings, debugger port forwardings and shell wrapping. The default execute
 * first calls createCommandLine and then passes the result to the abstract execute overload, so
 * overriding createCommandLine changes every execution path. The static from methods look up a
 * runner through the SDK's Ruby additional data and its configurator.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathMappingSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyCommandLineExecutionContext;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurator;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

/**
 * Can execute ruby commands.
 */
public interface RubyRunner {
  /**
   * Linux gets 30 and other systems 60; executeInSameThread passes this to inSameThread as its
   * timeout.
   */
  int DEFAULT_EXECUTION_TIMEOUT = SystemInfo.isLinux ? 30 : 60;

  /**
   * Creates and executes a command-line from context.
   * <br>
   * To change command-line creation behaviour, please, override {@link #createCommandLine(RubyRunnerExecutionContext)}.
   */
  @Nullable
  default ProcessOutput execute(@NotNull RubyRunnerExecutionContext context) throws ExecutionException {
    // The command line is created before the execution context is built, so the context carries
    // the command line produced by this runner.
    return execute(RubyCommandLineExecutionContext.create(context, createCommandLine(context)));
  }

  /**
   * Executes the command-line from context.
   */
  @Nullable
  ProcessOutput execute(@NotNull RubyCommandLineExecutionContext context) throws ExecutionException;

  @NotNull
  default ProcessOutput executeInSameThread(@NotNull RubyRunnerExecutionContext context) throws ExecutionException {
    // Runs on the calling thread with the default timeout; the assert backs the @NotNull result,
    // which the general execute overload does not promise.
    ProcessOutput output = execute(context.inSameThread(DEFAULT_EXECUTION_TIMEOUT));
    assert output != null;
    return output;
  }

  /**
   * Creates command-line from passed data.
   */
  @NotNull
  RubyCommandLine createCommandLine(@NotNull RubyRunnerExecutionContext context);

  /**
   * @return {@link PathMappingSettings} from argument, default ones or custom depending on the runner
   */
  @NotNull
  PathMappingSettings addDefaultMappings(@Nullable PathMappingSettings mappings);

  /**
   * Closes the process's standard input as soon as the start is notified, so a process that reads
   * stdin sees end of input instead of waiting. A handler without an input stream is skipped, and
   * errors while closing are ignored.
   */
  ProcessAdapter CLOSE_INPUT_ADAPTER = new ProcessAdapter() {
    @Override
    public void startNotified(@NotNull ProcessEvent event) {
      OutputStream os = event.getProcessHandler().getProcessInput();
      if (os == null) {
        return;
      }
      try {
        os.close();
      }
      catch (IOException ignored) {
      }
    }
  };

  @NotNull
  ProcessHandler createProcessHandler(@NotNull RubyCommandLine commandLine, @Nullable String runnerId) throws ExecutionException;

  @NotNull
  Map<String, String> getParentEnv();

  @NotNull
  ProcessHandler createConsoleProcessHandler(@NotNull RubyCommandLine commandLine) throws ExecutionException;

  @NotNull
  Pair<PortForwarding, PortForwarding> getDebuggerForwardings() throws ExecutionException;

  @NotNull
  RubySdkSystemAccessor getSystemAccessor();

  @ApiStatus.Experimental
  @NotNull
  List<String> wrapWithShell(boolean isLogin, boolean isInteractive, @NotNull String scriptPath);

  /**
   * @param commands sequence of commands with their parameters
   * @return commands sequence joined into a single parameter list
   */
  @ApiStatus.Experimental
  @NotNull
  List<String> getCommandsSequence(@NotNull List<String>... commands);

  @NotNull
  static RubyRunner notNullFrom(@NotNull Sdk sdk) {
    // Throws NullPointerException when the SDK has no Ruby additional data or the configurator
    // builds no runner.
    return Objects.requireNonNull(from(sdk));
  }

  @Contract("null->null")
  @Nullable
  static RubyRunner from(@Nullable Sdk sdk) {
    // Builds the runner without a module.
    return from(sdk, null);
  }

  @Contract("null, _ ->null")
  @Nullable
  static RubyRunner from(@Nullable Sdk sdk, @Nullable Module module) {
    // doIfNotNull yields null when the SDK carries no Ruby additional data, which keeps the
    // null->null contract; otherwise the configurator chosen for that data builds the runner, with
    // module possibly null.
    return ObjectUtils.doIfNotNull(
      RubySdkAdditionalData.from(sdk),
      data -> RubySdkConfigurator.from(data).buildRunner(data, module)
    );
  }
}
