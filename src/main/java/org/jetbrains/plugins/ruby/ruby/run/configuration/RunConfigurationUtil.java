package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * Helpers of the run configurations: validation that fails a run or marks the editor, creating and
 * running configurations, and small conversions of their settings.
 */
public final class RunConfigurationUtil {
  private static final Logger LOG = Logger.getInstance(RunConfigurationUtil.class);
  @NonNls private static final String RAILS_ENV = "RAILS_ENV";
  @NonNls private static final String TEST_ENVIRONMENT = "test";
  /** Where the test launchers find the command that starts the tests: its executable and its arguments. */
  @NonNls public static final String LAUNCHER_EXECUTABLE_ENV = "INTELLIJ_IDEA_RUN_CONF_LAUNCHER";
  @NonNls public static final String LAUNCHER_ARGS_ENV = "INTELLIJ_IDEA_RUN_CONF_LAUNCHER_ARGS";

  private RunConfigurationUtil() {
  }

  /**
   * A problem found before a run stops it (ExecutionException); found while editing, it marks the
   * configuration as wrong (RuntimeConfigurationError).
   */
  public static void throwExecutionOrRuntimeException(@NotNull final String message, final boolean isExecution)
    throws ExecutionException, RuntimeConfigurationException {
    if (isExecution) throw new ExecutionException(message);
    // This never returns normally: it always throws one of the two exceptions, so callers may
    // treat the call as the end of the check.
    throw new RuntimeConfigurationError(message);
  }

  /** The configuration must have a valid Ruby SDK. */
  public static void inspectSDK(@NotNull final AbstractRubyRunConfiguration<?> configuration, final boolean isExecution)
    throws ExecutionException, RuntimeConfigurationException {
    final Sdk sdk = configuration.getSdk();
    if (sdk == null) {
      // The checks run in order and stop at the first failure, so only a non-null SDK is asked
      // whether it is Ruby, and only a Ruby SDK whether it is valid.
      throwExecutionOrRuntimeException("No Ruby interpreter configured for the run configuration", isExecution);
    }
    else if (!RubySdkUtil.isRubySDK(sdk)) {
      throwExecutionOrRuntimeException("'" + sdk.getName() + "' is not a Ruby interpreter", isExecution);
    }
    else if (!RubySdkUtil.isSDKValid(sdk)) {
      throwExecutionOrRuntimeException("The Ruby interpreter of '" + sdk.getName() + "' was not found", isExecution);
    }
  }

  /**
   * The working directory, when given, must be an existing folder; when mustBeSpecified, it must
   * also be given.
   */
  public static void inspectWorkingDirectory(final boolean mustBeSpecified,
                                             @NotNull final AbstractRubyRunConfigurationParams configuration,
                                             final boolean isExecution) throws ExecutionException, RuntimeConfigurationException {
    final String dir = configuration.getWorkingDirectory();
    // A blank or all-spaces directory counts as not given and is never looked for on disk.
    if (StringUtil.isEmptyOrSpaces(dir)) {
      if (mustBeSpecified) throwExecutionOrRuntimeException("The working directory is not specified", isExecution);
      return;
    }
    // A relative directory is resolved by File against the IDE process's current directory, not
    // the project.
    if (!new File(dir).isDirectory()) {
      throwExecutionOrRuntimeException("The working directory '" + dir + "' does not exist", isExecution);
    }
  }

  @NotNull
  public static RunnerAndConfigurationSettings createSettings(@NotNull final Project project,
                                                              @NotNull final ConfigurationFactory factory,
                                                              @NotNull final String name) {
    return RunManager.getInstance(project).createConfiguration(name, factory);
  }

  /** Runs the configuration with the Run executor; the callback, when given, gets the started run's descriptor. */
  public static void executeConfiguration(@NotNull final RunManager runManager,
                                          @NotNull final RunnerAndConfigurationSettings settings,
                                          @Nullable final ProgramRunner.Callback callback) {
    // The configuration becomes the selected one even when the run then fails to start.
    runManager.setSelectedConfiguration(settings);
    try {
      ExecutionEnvironment environment = ExecutionEnvironmentBuilder.create(DefaultRunExecutor.getRunExecutorInstance(), settings).build();
      environment.setCallback(callback);
      environment.getRunner().execute(environment);
    }
    catch (ExecutionException e) {
      // A failure to start is only logged and not rethrown, so the caller cannot tell it from a
      // started run.
      LOG.warn("Cannot run " + settings.getName() + ": " + e.getMessage());
    }
  }

  /** Joins arguments with spaces, quoting those that hold spaces. */
  @NotNull
  public static String argsToString(@Nullable final String[] args) {
    if (args == null) return "";
    final List<String> quoted = new ArrayList<>();
    for (String arg : args) {
      if (arg == null) continue;
      // Only plain spaces trigger quoting, and an argument that already starts with a quote is
      // left as is; for example {"-I", "my dir", null} gives -I "my dir".
      quoted.add(arg.contains(" ") && !arg.startsWith("\"") ? "\"" + arg + "\"" : arg);
    }
    return StringUtil.join(quoted, " ");
  }

  public static void setupRubyArgs(@NotNull final AbstractRubyRunConfigurationParams configuration, @Nullable final String rubyArgs) {
    // Null becomes the empty string, and surrounding spaces are dropped.
    configuration.setRubyArgs(StringUtil.notNullize(rubyArgs).trim());
  }

  /** Tests in a Rails module run in the test environment unless the configuration says another. */
  public static void setRailsDefaultTestEnvironment(@NotNull final AbstractRubyRunConfigurationParams configuration,
                                                    @Nullable final Module module) {
    // Only a null module is skipped; any given module gets the default.
    if (module == null) return;
    // A copy is edited so the configuration's map is never changed in place; the linked map keeps
    // the entries' order. The copy is stored only when the variable was missing.
    final Map<String, String> envs = new LinkedHashMap<>(configuration.getEnvs());
    if (!envs.containsKey(RAILS_ENV)) {
      envs.put(RAILS_ENV, TEST_ENVIRONMENT);
      configuration.setEnvs(envs);
    }
  }

  /** Adds a port forwarding to those the command line's data asks for. */
  public static void addPortForwarding(@NotNull final RubyCommandLineData data, @NotNull final PortForwarding forwarding) {
    // The collection is created on the first add and stored under the key, so later adds go into
    // that same collection.
    Collection<PortForwarding> forwardings = data.getUserData(RubyCommandLineData.PORT_FORWARDING_KEY);
    if (forwardings == null) {
      forwardings = new ArrayList<>();
      data.putUserData(RubyCommandLineData.PORT_FORWARDING_KEY, forwardings);
    }
    forwardings.add(forwarding);
  }

  public static int getIntByString(@Nullable final String text, final int defaultValue) {
    if (text == null) return defaultValue;
    try {
      // Surrounding spaces are ignored, so " 8080 " gives 8080; "", "80x" and values outside the
      // int range give the default.
      return Integer.parseInt(text.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * Puts the command line's executable and its arguments (separated by the path separator of the
   * interpreter's machine) into the environment, for the launcher scripts that start tests anew.
   */
  public static void writeLauncherArgsToEnv(@NotNull final RubySdkSystemAccessor accessor,
                                            @NotNull final Map<String, String> env,
                                            @NotNull final GeneralCommandLine commandLine) {
    env.put(LAUNCHER_EXECUTABLE_ENV, commandLine.getExePath());
    // Parameters are joined with the interpreter machine's separator; for example ["-e", "puts 1"]
    // with ":" gives "-e:puts 1". A parameter that itself holds the separator cannot be split back
    // apart.
    env.put(LAUNCHER_ARGS_ENV, StringUtil.join(commandLine.getParametersList().getList(), accessor.getPathSeparator()));
  }
}
