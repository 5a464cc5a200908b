/*
 * Runs Ruby command lines as local processes on the host. Command lines built by the base runner
 * get Spring environment changes and, on macOS, /usr/local/bin on PATH. The parent environment is
 * copied in explicitly from the IDE's environment map. Paths need no mapping and ports pass
 * through unchanged. The shell comes from a system property when set, otherwise from SHELL,
 * falling back to bash.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PathMappingSettings;

import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.console.RubyConsoleProcessHandler;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.LocalRubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public class RubyLocalRunner extends RubyAbstractRunner {

  /**
   * Read by getLinuxShellCommand; set and then cleared by computeWithEnforcedShell.
   */
  private static final String ENFORCE_SHELL_PROPERTY_KEY = "rubymine.enforce.test.shell";

  /**
   * Shared runner with no module, returned by getRunner(null). Because myModule is null, it never
   * adds the Bundler missing-gems listener.
   */
  private static final RubyLocalRunner ourInstance = new RubyLocalRunner(null);

  protected RubyLocalRunner(@Nullable Module module) {
    this(module, LocalRubySdkSystemAccessor.getInstance());
  }

  public RubyLocalRunner(@Nullable Module module, @NotNull RubySdkSystemAccessor systemAccessor) {
    super(module, systemAccessor);
  }

  @Override
  @NotNull
  protected ProcessHandler createProcessHandlerInner(@NotNull final RubyCommandLine commandLine,
                                                     @Nullable String executionId) throws ExecutionException {
    // Goes through RubyCommandLine.createProcess, so the sudo and pty choices are made there
    // before the handler wraps the process.
    return RubyProcessHandler.createProcessHandler(commandLine.createProcess(), commandLine, executionId);
  }


  @Override
  @NotNull
  protected ProcessHandler processProcessHandler(@NotNull ProcessHandler processHandler, @Nullable String executionId) {
    // The listener is attached before the base class processes the handler, and only when there is
    // a module.
    if (myModule != null) {
      processHandler.addProcessListener(new BundlerMissingGemsProcessAdapter(myModule, executionId));
    }
    processHandler = super.processProcessHandler(processHandler, executionId);
    return processHandler;
  }

  @Override
  @NotNull
  public RubyCommandLine createCommandLine(@NotNull RubyRunnerExecutionContext context) {
    RubyCommandLine commandLine = super.createCommandLine(context);
    SpringUtil.customizeSpring(myModule, commandLine.getEnvironment());
    if (SystemInfo.isMac) {
      addHomeBrewToPath(commandLine);
    }
    return commandLine;
  }

  /**
   * Appends /usr/local/bin to the PATH of the given command line,
   * so that tools installed with Homebrew can be found.
   *
   * @param commandLine
   *     instance of {@link RubyCommandLine} RubyCommandLine
   */
  protected void addHomeBrewToPath(@NotNull RubyCommandLine commandLine) {
    // The variable name comes from OSUtil. The current value, which may be null, is handed to
    // OSUtil and the result replaces it.
    final String PATH_KEY = OSUtil.getPathEnvVariableName();

    final String path = commandLine.getEnvironment().get(PATH_KEY);
    commandLine.getEnvironment().put(PATH_KEY, OSUtil.appendToPATHenvVariable(path, "/usr/local/bin"));
  }

  @Override
  @NotNull
  public Map<String, String> getParentEnv() {
    return EnvironmentUtil.getEnvironmentMap();
  }

  /** Copies the parent environment explicitly instead of letting the command line inherit it. */
  @Override
  protected void passParentEnv(boolean passParentEnvs, @NotNull GeneralCommandLine cmdLine) {
    // Inheritance is turned off first so the child sees only the map. putAll then overwrites
    // same-named entries already in the map with the parent's values.
    cmdLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE);
    if (passParentEnvs) {
      cmdLine.getEnvironment().putAll(getParentEnv());
    }
  }

  @Override
  @NotNull
  public String toSystemDependentName(@NotNull String localPath, @NotNull PathMappingSettings pathMappings) {
    // The mappings are ignored; only the separators are converted to the host's form.
    return FileUtil.toSystemDependentName(localPath);
  }



  @Override
  @NotNull
  public PathMappingSettings addDefaultMappings(@Nullable PathMappingSettings pathMappings) {
    // Returns an empty set no matter what is passed, so any given mappings are dropped.
    return new PathMappingSettings();
  }

  @Override
  @NotNull
  protected int[] findAvailableRemotePorts(@NotNull int[] localPorts) {
    // Local processes keep their ports, so the same array comes back.
    return localPorts;
  }

  @Override
  @NotNull
  protected ProcessHandler createConsoleProcessHandlerInner(@NotNull RubyCommandLine commandLine) throws ExecutionException {
    return new RubyConsoleProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.isWithBlockingRead());
  }

  @NotNull
  public static RubyLocalRunner getRunner(@Nullable Module module) {
    // getRunner(null) always returns the shared instance, while each call with a module creates a
    // new runner.
    return module == null ? ourInstance : new RubyLocalRunner(module);
  }

  @Override
  @NotNull
  protected String getLinuxShellCommand() {
    // Order of precedence: the enforced property, then SHELL, then bash when SHELL is unset.
    String enforceShell = System.getProperty(ENFORCE_SHELL_PROPERTY_KEY);
    if (enforceShell != null) {
      return enforceShell;
    }
    else {
      return StringUtil.notNullize(EnvironmentUtil.getValue("SHELL"), "bash");
    }
  }

  /**
   * Compute computable with enforced shell for local ruby runner.
   *
   * Limitations:
   * * Shell which is enforced from outside of this method will be overridden with passed value
   *   and cleared afterwards.
   *
   * Use with care!
   */
  public static <T> T computeWithEnforcedShell(@NotNull String shell, @NotNull Supplier<T> computable) {
    // The property is JVM-wide, so every getLinuxShellCommand call made while the supplier runs,
    // on any thread, returns this shell.
    System.setProperty(ENFORCE_SHELL_PROPERTY_KEY, shell);
    try {
      return computable.get();
    }
    finally {
      System.clearProperty(ENFORCE_SHELL_PROPERTY_KEY);
    }
  }
}
