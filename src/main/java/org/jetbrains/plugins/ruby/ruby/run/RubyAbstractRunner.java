/*
 * Builds and launches Ruby processes, with a subclass supplying the concrete runner.
 * createCommandLine assembles the executable, working directory, interpreter flags, arguments and
 * environment from a runner execution context. It may also store a deferred version-manager patch
 * on the command line under a key. Every process-handler path reads that key and runs any stored
 * patch before handing off to abstract hooks that actually create the process. execute wires
 * listeners, starts the handler and collects output. Subclasses also supply path translation,
 * remote ports for debugger forwarding and the login shell used to wrap commands.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.CommandLineUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.execution.CommandLineArgumentEncoder;
import com.intellij.util.net.NetUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyCommandLineExecutionContext;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;

public abstract class RubyAbstractRunner implements RubyRunner {
  private static final Logger LOG = Logger.getInstance(RubyAbstractRunner.class);

  /**
   * The patch is stored on the command line instead of running at once. It runs only when a
   * process handler is created, so it acts after preprocessCommandLine and any later edits to the
   * command line.
   */
  private static final Key<ThrowableRunnable<ExecutionException>> VERSION_MANAGER_PATCH_KEY =
    Key.create("ruby.version.manager.patch");
  @NonNls private static final String RUBINIUS_19_PARAM = "-X19";
  @NonNls private static final String RUBYMINE_VERSION_KEY = "RM_INFO";
  /**
   * Quotes each argument POSIX-style in place; getCommandsSequence uses it to render every command
   * as one shell-safe string.
   */
  public static final CommandLineArgumentEncoder BASH_ENCODER = new BashCommandLineArgumentEncoder();

  /**
   * May be null; it is handed to the test framework configurator and returned by getModule.
   */
  @Nullable protected final Module myModule;
  @NotNull private final RubySdkSystemAccessor mySystemAccessor;

  protected RubyAbstractRunner(@Nullable final Module module, @NotNull final RubySdkSystemAccessor systemAccessor) {
    myModule = module;
    mySystemAccessor = systemAccessor;
  }

  @Override
  @NotNull
  public final RubySdkSystemAccessor getSystemAccessor() {
    return mySystemAccessor;
  }

  /**
   * Only the first registered configurator is consulted, and nothing happens when none is
   * registered. A failure is only logged, so the command line is still built and launched.
   */
  private void configureTestFrameworkSupport(@NotNull Sdk sdk,
                                             @NotNull PathMappingSettings mappingSettings,
                                             @NotNull Map<String, String> envMap) {
    TestFrameworkConfigurator[] configurators = TestFrameworkConfigurator.EP_NAME.getExtensions();
    if (configurators.length > 0) {
      try {
        configurators[0].configureTestFrameworkSupport(sdk, mappingSettings, envMap, myModule);
      }
      catch (ExecutionException e) {
        LOG.warn(e);
      }
    }
  }

  @Override
  @NotNull
  public RubyCommandLine createCommandLine(@NotNull final RubyRunnerExecutionContext context) {
    final RubyCommandLine cmdLine = new RubyCommandLine(this, context.isAskForSudo(), context.getExecutionData());
    cmdLine.withPty(context.isAllocatePty());

    Sdk sdk = context.getRubySdk();
    // The default mappings are added first, so the executable path and the working directory pass
    // through the same translated mappings.
    PathMappingSettings pathMappings = addDefaultMappings(context.getPathMappings());

    final String workingDir = context.getWorkingDirPath();
    final String executablePath = context.getExecutablePath();
    cmdLine.setExePath(toSystemDependentName(executablePath, pathMappings));
    // The working directory is set only when the context gives one; otherwise the command line
    // keeps its default.
    if (workingDir != null) cmdLine.withWorkDirectory(toSystemDependentName(workingDir, pathMappings));

    // This check looks at the executable path, not the SDK. The user's CLASSPATH variable, if any,
    // becomes the extra class path; otherwise null is passed.
    if (JRubySdkType.isJRubyExecutable(executablePath)) {
      JRubySdkUtil.addJRubyClassPath(cmdLine, getAdditionalClassPath(context.getAdditionalEnvs()));
    }

    // The two branches exclusively pick interpreter flags. They are added before the executable
    // arguments, so the interpreter reads them ahead of the script and its options.
    if (JRubySdkUtil.isJRubySDK(sdk)) {
      JRubySdkUtil.specifyLanguageLevel(cmdLine, sdk);
    }
    else if (RubySdkUtil.isRubinius(sdk) && RubySdkUtil.isRuby19(sdk)) {
      cmdLine.addParameter(RUBINIUS_19_PARAM);
    }

    cmdLine.addParameters(context.getExecutableArguments());

    // Set up environment variables
    final Map<String, String> customEnvVariables = addRMEnvironment(context.getAdditionalEnvs());
    EnvironmentUtil.inlineParentOccurrences(customEnvVariables, getParentEnv());
    passParentEnv(context.isWithParentEnv(), cmdLine);
    final Map<String, String> envParams = cmdLine.getEnvironment();

    // Spring is disabled before putAll, so any Spring variable the user set explicitly still
    // overrides what disableSpring wrote.
    if (!context.isSpringPreloaderEnabled()) {
      SpringUtil.disableSpring(envParams);
    }
    envParams.putAll(customEnvVariables);

    // ANSICON defaults to an empty string only when neither the inherited nor the custom variables
    // set it.
    if (!envParams.containsKey("ANSICON")) {
      envParams.put("ANSICON", "");
    }

    if (SystemInfo.isMac) {
      if (!envParams.containsKey("LANG")) {
        // For example, a default locale of en_US yields LANG=en_US.UTF-8; a user-supplied LANG is
        // left untouched.
        envParams.put("LANG", Locale.getDefault().toString() + ".UTF-8");
      }
    }

    // Without an SDK, neither test framework setup nor the version-manager patch is applied. The
    // patch lambda captures the live environment map, so it sees whatever is in the map when it
    // finally runs.
    if (sdk != null) {
      configureTestFrameworkSupport(sdk, pathMappings, envParams);

      if (context.isPatchWithVersionManager()) {
        VERSION_MANAGER_PATCH_KEY.set(cmdLine, () -> RubyVersionManagerHandler.patchCommandLine(this, cmdLine, envParams, customEnvVariables, sdk, pathMappings));
      }
    }

    // The context gets the last word and may return a different command line than the one built
    // here.
    return context.preprocessCommandLine(cmdLine);
  }

  /**
   * CONSOLE inherits the console's environment; NONE starts the process with only the variables
   * set explicitly.
   */
  protected void passParentEnv(final boolean passParentEnvs, @NotNull final GeneralCommandLine cmdLine) {
    cmdLine.withParentEnvironmentType(passParentEnvs ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                                     : GeneralCommandLine.ParentEnvironmentType.NONE);
  }

  @NotNull
  public abstract String toSystemDependentName(@NotNull String path, @NotNull PathMappingSettings mappingSettings);

  @Override
  @Nullable
  public ProcessOutput execute(@NotNull final RubyCommandLineExecutionContext context) throws ExecutionException {
    final RubyCommandLine commandLine = context.getCommandLine();
    final ExecutionMode mode = context.getExecutionMode();
    final String executionID = context.getExecutionID();
    // Going through createProcessHandler means the stored version-manager patch runs before the
    // process exists.
    ProcessHandler osProcessHandler = createProcessHandler(commandLine, null, executionID);
    CapturingProcessAdapter capturingProcessAdapter = new CapturingProcessAdapter();
    // Output is captured only in the foreground; a background run returns null instead of output.
    if (!mode.inBackGround()) {
      osProcessHandler.addProcessListener(capturingProcessAdapter);
    }
    for (ProcessListener listener : mode.getProcessListeners()) {
      osProcessHandler.addProcessListener(listener);
    }
    // All listeners are attached before startNotify, so none of them misses early output or
    // events.
    applyLastPatchTo(osProcessHandler).startNotify();
    ExecutionHelper.executeExternalProcess(context.getProject(), osProcessHandler, mode, commandLine);
    return mode.inBackGround() ? null : capturingProcessAdapter.getOutput();
  }

  /**
   * Hook for subclasses; the default returns the same handler unchanged.
   */
  @NotNull
  public ProcessHandler applyLastPatchTo(@NotNull ProcessHandler processHandler) {
    return processHandler;
  }

  @Deprecated
  @NotNull
  protected ProcessHandler createProcessHandlerInner(@NotNull final RubyCommandLine commandLine, @Nullable final String runnerId, final boolean allocatePty) throws ExecutionException {
    // This deprecated form sets the pty flag on the command line itself and then delegates to the
    // two-argument hook.
    return createProcessHandlerInner(commandLine.withPty(allocatePty), runnerId);
  }

  @NotNull
  protected abstract ProcessHandler createProcessHandlerInner(@NotNull final RubyCommandLine commandLine, @Nullable final String runnerId) throws ExecutionException;

  /**
   * Post-processing hook called after the handler is created; the default returns the original.
   */
  @NotNull
  protected ProcessHandler processProcessHandler(@NotNull final ProcessHandler original,
                                                 @Nullable final String commandID) {
    return original;
  }

  @Override
  @NotNull
  public final ProcessHandler createProcessHandler(@NotNull final RubyCommandLine commandLine, @Nullable final String runnerId) throws ExecutionException {
    // Public callers have no command ID, so null is passed through to processProcessHandler.
    return createProcessHandler(commandLine, runnerId, null);
  }

  @NotNull
  private static RubyCommandLine applyVersionManagerPatch(@NotNull final RubyCommandLine commandLine)
    throws ExecutionException {
    // Nothing here clears the key, so each handler created from the same command line runs the
    // stored patch again.
    final ThrowableRunnable<ExecutionException> versionManagerPatch = VERSION_MANAGER_PATCH_KEY.get(commandLine);
    if (versionManagerPatch != null) {
      versionManagerPatch.run();
    }
    return commandLine;
  }

  @NotNull
  private ProcessHandler createProcessHandler(@NotNull final RubyCommandLine commandLine,
                                              @Nullable final String runnerId,
                                              @Nullable final String commandID) throws ExecutionException {
    // When the registry flag is on, a call under read access outside unit tests logs a warning
    // with a stack trace but does not stop execution.
    if (Registry.is("ruby.execution.lock.control")) {
      final Application application = ApplicationManager.getApplication();
      if (application.isReadAccessAllowed() && !application.isUnitTestMode()) {
        String message = "Ruby command should not be executed under lock." +
                         " [Read lock: " + application.isReadAccessAllowed() +
                         "; Write lock: " + application.isWriteAccessAllowed() + "; EDT: " + application.isDispatchThread() + "]";
        LOG.warn(message, new Throwable());
      }
    }
    // Order: the version-manager patch is applied, then the subclass creates the handler, then
    // post-processing receives the command ID.
    return processProcessHandler(createProcessHandlerInner(applyVersionManagerPatch(commandLine), runnerId), commandID);
  }

  @Override
  @NotNull
  public Pair<PortForwarding, PortForwarding> getDebuggerForwardings() throws ExecutionException {
    try {
      final int localPorts[] = NetUtils.findAvailableSocketPorts(2);
      // Index 0 carries remote-to-local traffic and index 1 carries local-to-remote traffic. For
      // local ports [5000, 5001] and remote ports [r0, r1], r0 is forwarded to 5000 and 5001 is
      // forwarded to r1.
      final int[] remotePorts = findAvailableRemotePorts(localPorts);
      return Pair.create(PortForwarding.remoteToLocal("localhost", remotePorts[0], localPorts[0]),
                         PortForwarding.localToRemote("localhost", localPorts[1], remotePorts[1]));
    }
    catch (IOException e) {
      // The IOException is replaced by a localized message, and the original cause is not
      // attached.
      throw new ExecutionException(RBundle.message("ruby.debugger.cannot.find.free.port"));
    }
  }

  /**
   * The result is indexed like localPorts, so it must hold at least two entries.
   */
  @NotNull
  protected abstract int[] findAvailableRemotePorts(@NotNull final int[] localPorts) throws ExecutionException;

  @Nullable
  private static String getAdditionalClassPath(@Nullable final Map<String, String> userDefinedEnvs) {
    return userDefinedEnvs == null ? null : userDefinedEnvs.get("CLASSPATH");
  }

  @NotNull
  public static Map<String, String> addRMEnvironment(@Nullable final Map<String, String> environment) {
    // A null input gives a map holding only RM_INFO. An RM_INFO already present is overwritten
    // with the current build string.
    final Map<String, String> env = environment != null ? new HashMap<>(environment) : new HashMap<>();
    env.put(RUBYMINE_VERSION_KEY, ApplicationInfoEx.getInstanceEx().getBuild().asString());
    return env;
  }

  @Nullable
  public Module getModule() {
    return myModule;
  }

  @Override
  @NotNull
  public final ProcessHandler createConsoleProcessHandler(@NotNull final RubyCommandLine commandLine) throws ExecutionException {
    // The console path applies the same stored version-manager patch before delegating.
    return createConsoleProcessHandlerInner(applyVersionManagerPatch(commandLine));
  }

  @NotNull
  protected abstract ProcessHandler createConsoleProcessHandlerInner(@NotNull final RubyCommandLine commandLine) throws ExecutionException;

  @Override
  @NotNull
  public final List<String> getCommandsSequence(@NotNull List<String>... commands) {
    // Each command is quoted and the commands are joined with &&, so a command runs only if the
    // one before it succeeded. For example, [bundle, install] and [ruby, a.rb] become "bundle
    // install && ruby a.rb" inside a non-login, non-interactive shell, which is then split back
    // into a list.
    return new GeneralCommandLine(
      wrapWithShell(false, false,
                    Stream.of(commands)
                      .map(c -> new GeneralCommandLine(c).getCommandLineString(null, BASH_ENCODER))
                      .collect(Collectors.joining(" && ")))
    ).getCommandLineList(null);
  }

  @Override
  @NotNull
  public final List<String> wrapWithShell(boolean isLogin, boolean isInteractive, @NotNull String command) {
    // A shell configured as anything but bash gets the command rewrapped as bash -c with the whole
    // command quoted, so bash syntax such as && still works. The command is appended as the final
    // shell argument.
    if (getSystemAccessor().isWindows()) {
      throw new RuntimeException("Not supposed to be invoked on Windows");
    }
    String linuxShellCommand = getLinuxShellCommand();
    if (!"bash".equals(PathUtil.getFileName(linuxShellCommand))) {
      command = StringUtil.join(Arrays.asList("bash", "-c", CommandLineUtil.posixQuote(command)), " ");
    }
    List<String> shellCommand = EnvironmentUtil.buildShellProcessCommand(linuxShellCommand, isLogin, isInteractive, true);
    shellCommand.add(command);
    return shellCommand;
  }

  @NotNull
  protected abstract String getLinuxShellCommand();

  private static class BashCommandLineArgumentEncoder implements CommandLineArgumentEncoder {
    @Override
    public void encodeArgument(@NotNull StringBuilder argument) {
      CommandLineUtil.posixQuote(argument);
    }
  }
}
