/*
 * Builds and starts the process for a Ruby run configuration. A subclass supplies the command-line
 * data through createRunCommandLine. createCommandLineAndProcessHandler turns that data into a
 * process handler: extensions patch it, and Bundler, tunnel and termination listeners are
 * attached. execute then attaches a filtered console to that handler. Static helpers build the
 * default command line and pick a plain run or a debug run from the runner id. The nested builder
 * puts together a debugger command line step by step, filling one shared argument list and one
 * data object that carries the runner, ports and source position converter.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.UrlFilter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.PathMacroUtil;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.rails.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugMode;
import org.jetbrains.plugins.ruby.ruby.debugger.SourcePositionConverter;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.LocalPositionConverter;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RemotePositionConverter;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.BundlerMissingGemsProcessAdapter;
import org.jetbrains.plugins.ruby.ruby.run.MergingCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleFilterProvider;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandler;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandlerEx;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunEnvironmentProvider;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.debugger.RubyDebugHelperFactory;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.rubyforge.debugcommons.RubyDebuggerFactory;

public abstract class RubyAbstractCommandLineState extends CommandLineState {
  /**
   * Shared with subclasses; here it records tunnel failures and checks that a runner was stored in
   * the command-line data.
   */
  protected final static Logger LOG = Logger.getInstance(RubyAbstractCommandLineState.class);

  private final AbstractRubyRunConfiguration myConfig;
  /**
   * Forces a pseudo-terminal for this state; isUsePty also turns one on when the registry flag is
   * set.
   */
  private final boolean myAllocatePty;
  /**
   * Marks the end of the debugger's own options in the argument list; setCommandDelimiter appends
   * it, and the default debug chain calls it right after setRdebugOptions.
   */
  @NonNls private static final String RDEBUG_COMMAND_DELIMITER = "--";
  @NonNls private static final String PORT = "--port";
  @NonNls private static final String HOST = "--host";
  @NonNls private static final String DEFAULT_ROUTE = "0.0.0.0";

  /**
   * Joined with the concrete subclass's simple name to form the feature-usage id; for a subclass
   * named FooState the id is "ruby.command.line.state.FooState".
   */
  @NonNls private static final String FEATURE_ID_PREFIX = "ruby.command.line.state.";

  /**
   * Filters are installed on the default console builder here; setConsoleBuilder repeats this, so
   * a builder swapped in later gets the same filters.
   */
  protected RubyAbstractCommandLineState(AbstractRubyRunConfiguration config, @Nullable ExecutionEnvironment environment, boolean allocatePty) {
    super(environment);
    myConfig = config;
    myAllocatePty = allocatePty;
    getConsoleBuilder().filters(createConsoleMessageFilters());
  }

  /**
   * Convenience form with no execution environment and no forced pseudo-terminal.
   */
  protected RubyAbstractCommandLineState(AbstractRubyRunConfiguration config) {
    this(config, null, false);
  }

  public AbstractRubyRunConfiguration getConfig() {
    return myConfig;
  }

  /**
   * Feeds debug-mode detection and the preloader check, so both depend on the runner chosen in the
   * execution environment.
   */
  protected String getRunnerId() {
    return getEnvironment().getRunner().getRunnerId();
  }

  /**
   * Builds a fresh list on each call: the URL filter is always present, and the stack-trace filter
   * is added only when the configuration has a module.
   */
  public List<Filter> createConsoleMessageFilters() {
    List<Filter> filters = new ArrayList<>();
    filters.add(new UrlFilter());
    Module module = getConfig().getModule();
    if (module != null) {
      filters.add(new RStackTraceFilter(module));
    }
    return filters;
  }

  /**
   * Reapplies the filters so a replacement builder gets the same URL and stack-trace filters that
   * the constructor gave the original one.
   */
  @Override
  public void setConsoleBuilder(final TextConsoleBuilder consoleBuilder) {
    super.setConsoleBuilder(consoleBuilder);
    getConsoleBuilder().filters(createConsoleMessageFilters());
  }

  @Override
  protected @NotNull ProcessHandler startProcess() throws ExecutionException {
    // Only the handler is needed here; callers that also want the command-line data call
    // createCommandLineAndProcessHandler directly.
    final Pair<RubyCommandLineData, ProcessHandler> pair = createCommandLineAndProcessHandler();
    return pair.getSecond();
  }

  @NotNull
  public DefaultExecutionResult execute(@NotNull Executor executor,
                                        @NotNull ProgramRunner runner,
                                        @NotNull ProcessHandler processHandler) throws ExecutionException {
    // The console is attached to the handler before the result is built, so the actions created
    // next receive a console that is already connected.
    final ConsoleView consoleView = createAndAttachConsole(getConfig().getProject(), processHandler, executor);
    return new DefaultExecutionResult(consoleView, processHandler, createActions(consoleView, processHandler, executor));
  }

  @Override
  public @NotNull ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
    // Starts the process first and then delegates to the three-argument form, which builds the
    // console and actions around it.
    return execute(executor, runner, startProcess());
  }

  protected boolean isUsePty() {
    // Either source is enough: the constructor flag or the registry key turns the pseudo-terminal
    // on.
    return myAllocatePty || Registry.is("ruby.run.configurations.with.pty");
  }

  /**
   * The order of steps matters. Extensions patch the command line before a process exists, the
   * handler is created with the PTY choice, and listeners and tunnels are attached before the
   * runner's final patch wraps the handler. The pair returns the data too, so callers can read
   * keys such as the debug port.
   */
  public Pair<RubyCommandLineData, ProcessHandler> createCommandLineAndProcessHandler() throws ExecutionException {
    if (!getConfig().isPassParentEnvs()) {
      // Only a warning: the launch continues without the parent environment, and the
      // notification's action can switch the setting back on for later runs.
      notifyMissingEnv();
    }

    final RubyCommandLineData runCommandLine = createRunCommandLine();
    final RubyCommandLine commandLine = runCommandLine.getCommandLine();

    // createRunCommandLine must store the runner under RUNNER_KEY; createDefaultCommandLine and
    // the builder's putRunner do this.
    final RubyRunner runner = runCommandLine.getUserData(RubyCommandLineData.RUNNER_KEY);
    assert runner != null;

    final String featureId = FEATURE_ID_PREFIX + getClass().getSimpleName();
    FeatureUsageTracker.getInstance().triggerFeatureUsed(featureId);

    RunnerSettings runnerSettings = getRunnerSettings();
    // Extensions must change the command line here, because once the process handler is created
    // below the command has already been used.
    RubyRunConfigurationExtensionsManager.getInstance()
      .patchCommandLine(getConfig(), runnerSettings, commandLine, getRunnerId(), getEnvironment().getExecutor());

    // withPty yields the command line to launch, so the PTY decision is applied just before the
    // runner creates the handler.
    ProcessHandler processHandler = createOSProcessHandler(runner, commandLine.withPty(isUsePty()));

    if (runner instanceof RubyLocalRunner) {
      Module module = ((RubyLocalRunner)runner).getModule();
      // The Bundler listener is added only for a local runner with a module, and only when the
      // handler is a RubyProcessHandler that lacks one, so no second copy is ever registered.
      if (module != null &&
          processHandler instanceof RubyProcessHandler &&
          !((RubyProcessHandler)processHandler).hasProcessListener(BundlerMissingGemsProcessAdapter.class)) {
        processHandler.addProcessListener(new BundlerMissingGemsProcessAdapter(module, null));
      }
    }

    // Forwardings come from the data, where addDebuggerPorts registers them. They take effect only
    // if the handler can open tunnels, and a tunnel that fails is logged while the remaining ones
    // are still tried.
    Collection<PortForwarding> portForwardings = runCommandLine.getUserData(RubyCommandLineData.PORT_FORWARDING_KEY);
    if (portForwardings != null && processHandler instanceof RubyProcessHandlerEx) {
      RubyProcessHandlerEx processHandlerEx = (RubyProcessHandlerEx)processHandler;
      for (PortForwarding portForwarding : portForwardings) {
        try {
          processHandlerEx.addTunnel(portForwarding);
        }
        catch (ExecutionException e) {
          LOG.warn("Unable to add tunnel", e);
        }
      }
    }

    // The termination listener and extensions are attached to the unpatched handler; the patch
    // below may return a different handler object.
    ProcessTerminatedListener.attach(processHandler);
    RubyRunConfigurationExtensionsManager.getInstance().attachExtensionsToProcess(myConfig, processHandler, getRunnerSettings());

    // The runner from the data must be a RubyAbstractRunner; any other RubyRunner fails this cast
    // at runtime.
    processHandler = patchProcessHandler(processHandler, (RubyAbstractRunner)runner);

    return Pair.create(runCommandLine, processHandler);
  }

  /**
   * By default the runner's last patch is applied; subclasses override this to wrap or replace the
   * handler before it is returned.
   */
  protected ProcessHandler patchProcessHandler(@NotNull final ProcessHandler processHandler, @NotNull RubyAbstractRunner runner) {
    return runner.applyLastPatchTo(processHandler);
  }

  /**
   * Implementations must store a runner under RUNNER_KEY, because
   * createCommandLineAndProcessHandler asserts on it.
   */
  abstract protected RubyCommandLineData createRunCommandLine() throws ExecutionException;

  @NotNull
  public ConsoleView createAndAttachConsole(@NotNull Project project,
                                            @NotNull ProcessHandler processHandler,
                                            @NotNull Executor executor) throws ExecutionException {
    // The console comes from the builder, so it carries the filters installed in the constructor
    // or in setConsoleBuilder.
    final ConsoleView consoleView = getConsoleBuilder().getConsole();
    consoleView.attachToProcess(processHandler);
    return consoleView;
  }

  /**
   * @deprecated use {@link RubyRunner#createProcessHandler(RubyCommandLine, String)}
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2019.1")
  protected ProcessHandler createOSProcessHandler(@NotNull RubyRunner runner,
                                                  @NotNull RubyCommandLine commandLine,
                                                  boolean allocatePty) throws ExecutionException {
    // Applies the given PTY flag directly and ignores isUsePty.
    return createOSProcessHandler(runner, commandLine.withPty(allocatePty));
  }

  protected ProcessHandler createOSProcessHandler(@NotNull RubyRunner runner, @NotNull RubyCommandLine commandLine) throws ExecutionException {
    // The runner id is passed along so the runner can tell which program runner launched the
    // process.
    return runner.createProcessHandler(commandLine, getRunnerId());
  }

  /**
   * Resolves path mappings from the runner and the configuration, and the system accessor from the
   * SDK, then delegates to the static overload. Both the configuration's SDK and the runner in the
   * data must be present.
   */
  public final ParamsGroup addExecutionScriptGroup(@NotNull String scriptTypeId, @NotNull RubyCommandLineData data,
                                                   @NotNull GeneralCommandLine commandLine,
                                                   @NotNull String executionScriptPath) {
    final AbstractRubyRunConfiguration config = getConfig();

    final Sdk sdk = config.getSdk();
    assert sdk != null;
    RubyRunner runner = data.getUserData(RubyCommandLineData.RUNNER_KEY);
    LOG.assertTrue(runner != null);
    final PathMappingSettings mappingSettings = runner.addDefaultMappings(config.getMappingSettings());
    RubySdkSystemAccessor sdkSystemAccessor = RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor();
    return addExecutionScriptGroup(scriptTypeId, data, commandLine, mappingSettings,
                                   sdkSystemAccessor, executionScriptPath);
  }

  public boolean preLoaderAllowed() {
    return preLoaderAllowed(getRunnerId());
  }

  protected boolean isInRubyDebugMode() {
    return isInRubyDebugMode(getRunnerId());
  }

  /**
   * The notification's action sets the configuration to pass parent variables and then expires the
   * notification, so one click handles it.
   */
  private void notifyMissingEnv() {
    final Notification notification =
      new Notification(RBundle.message("run.without.parent.environment.id"), RBundle.message("run.without.parent.environment.title"),
                       RBundle.message("run.without.parent.environment.text"),
                       NotificationType.WARNING);
    notification.addAction(new DumbAwareAction(RBundle.message("run.without.parent.environment.action.enable")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        getConfig().setPassParentEnvs(true);
        notification.expire();
      }
    });
    Notifications.Bus.notify(notification);
  }


  /**
   * Validates the configuration first and rethrows any RuntimeConfigurationException as an
   * ExecutionException with the same message. It then builds either a debug or a plain run command
   * line from the runner id, and finally records the runner for
   * createCommandLineAndProcessHandler.
   */
  public static RubyCommandLineData createDefaultCommandLine(@NotNull AbstractRubyRunConfiguration config, @Nullable String runnerId)
    throws ExecutionException {
    try {
      config.checkConfiguration();
    }
    catch (RuntimeConfigurationException e) {
      throw new ExecutionException(e.getMessage(), e);
    }

    final Sdk sdk = config.getSdk();
    assert sdk != null : "Sdk cannot be null here";

    // A copy, so that the provider additions and the debugger's RUBYLIB rewrite never change the
    // configuration's own variable map.
    final Map<String, String> environment = new HashMap<>(config.getEnvs());
    RunEnvironmentProvider.processRunConfig(sdk, config.getModule(), environment);

    RubyRunner runner = RunnerUtil.getRunner(sdk, config.getModule());
    RubyCommandLineData data = isInRubyDebugMode(runnerId)
                               ? createDefaultDebugCommandLine(config, environment, runner, sdk)
                               : createDefaultRunCommandLine(config, environment, runner, sdk);
    data.putUserData(RubyCommandLineData.RUNNER_KEY, runner);

    return data;
  }

  /**
   * The user's Ruby arguments follow the interpreter path, which a version manager may adjust. If
   * "-w -Ilib" splits into two arguments, the list becomes [interpreter, "-w", "-Ilib"]. The
   * working directory is converted to its remote form when mappings apply.
   */
  protected static RubyCommandLineData createDefaultRunCommandLine(@NotNull final AbstractRubyRunConfiguration config,
                                                                   @NotNull final Map<String, String> environment,
                                                                   @NotNull RubyRunner runner,
                                                                   @NotNull Sdk sdk) {
    final String workingDir = getWorkingDir(config);
    SpringUtil.customizeSpring(config.getModule(), environment);
    PathMappingSettings mappingSettings = runner.addDefaultMappings(config.getMappingSettings());

    // Wrapped in an ArrayList because the fixed-size list from Arrays.asList does not support the
    // insertion at index 0 below.
    final List<String> args = new ArrayList<>(Arrays.asList(MergingCommandLineArgumentsProvider.stringToArguments(config.getRubyArgs())));
    final String interpreterPath = RubySdkAdditionalData.getInterpreterPathFor(sdk);
    final String rubyInterpreterMaybeBundler = RubyVersionManagerHandler.notNullFrom(sdk)
      .getAdjustedGemScriptPathForExecution(interpreterPath);
    args.add(0, rubyInterpreterMaybeBundler);

    final RubyCommandLine runtimeCommandLine = runner.createCommandLine(RubyRunnerExecutionContext.create(args)
                                                                          .withWorkingDirPath(
                                                                            workingDir == null
                                                                            ? null
                                                                            : mappingSettings.convertToRemote(workingDir))
                                                                          .withAdditionalEnvs(environment)
                                                                          .withParentEnv(config.isPassParentEnvs())
                                                                          .withSdk(sdk)
                                                                          .withPathMappings(mappingSettings));

    RubyCommandLineData res = new RubyCommandLineData();
    res.setCommandLine(runtimeCommandLine);
    return res;
  }


  /**
   * The self-typed parameter T lets subclass setters chain and still return the subclass. The
   * constructor checks the debug gem helper and rewrites RUBYLIB. Setters append to myArgs in call
   * order, so the chain order becomes the argument order. build fails unless
   * setRubyDebugIdeExecutable was called.
   */
  public static class RubyDebugCommandLineDataBuilderBase<T extends RubyDebugCommandLineDataBuilderBase> {
    @NotNull protected final AbstractRubyRunConfiguration myConfig;
    @NotNull protected final Sdk mySdk;
    @NotNull protected final RubyCommandLineData myData;
    @NotNull protected final List<String> myArgs;
    @NotNull protected final DebugGemHelper myDebugGemHelper;

    @NotNull private final Map<String, String> myEnvironment;
    @NotNull private final RubyRunner myRunner;
    @NotNull private final RubyDebugMode myMode;
    @NotNull private final RubyDebuggerSettings.RubyDebuggerSettingsState myState;
    @NotNull private final PathMappingSettings myMappingSettings;
    @NotNull private final RubySdkSystemAccessor myAccessor;
    @NotNull private final String myRubyLib;
    /**
     * Passed to the execution context only in build, so it must be set before build is called.
     */
    protected boolean myAskForSudo = false;
    /**
     * Set by setRubyDebugIdeExecutable; build throws IllegalStateException while it is still
     * false.
     */
    private boolean wasExecutableSet = false;

    public RubyDebugCommandLineDataBuilderBase(@NotNull AbstractRubyRunConfiguration config,
                                               @NotNull Map<String, String> environment,
                                               @NotNull RubyRunner runner,
                                               @NotNull Sdk sdk,
                                               @NotNull RubyDebugMode mode) throws ExecutionException {
      myConfig = config;
      myEnvironment = environment;
      myRunner = runner;
      mySdk = sdk;
      myMode = mode;
      myData = new RubyCommandLineData();
      myArgs = new ArrayList<>();
      // selectDebugGemHelper throws when no extension supplies a helper, so the builder cannot be
      // constructed for an unsupported setup.
      myDebugGemHelper = selectDebugGemHelper(mySdk, myConfig.getModule(), myMode);
      myState = RubyDebuggerSettings.getInstance().getState();

      // A helper exists but reports itself unusable; its own error text is wrapped into the
      // message shown to the user.
      if (!myDebugGemHelper.isUsable()) {
        throw new ExecutionException(RBundle.message("ruby.debugger.cannot.start.debug", myDebugGemHelper.getErrorMsg()));
      }

      myData.putUserData(RubyCommandLineData.DEBUG_GEM_HELPER_KEY, myDebugGemHelper);

      // For JRuby these flags go first in myArgs, ahead of any user arguments, and the factory
      // then adjusts the same list.
      if (JRubySdkUtil.isJRubySDK(sdk)) {
        myArgs.add("-X+O");
        RubyDebuggerFactory.adjustForJRuby(myArgs);
      }

      myMappingSettings = runner.addDefaultMappings(config.getMappingSettings());
      myAccessor = RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor();
      // The original RUBYLIB is kept, while the caller's map is changed in place so the value the
      // helper computes reaches the launched process.
      myRubyLib = environment.get("RUBYLIB");
      myEnvironment.put("RUBYLIB",
                        myDebugGemHelper.updateRubyLib(myRubyLib, myAccessor, myMappingSettings));

    }

    @NotNull
    public T setDebugConsoleAllowed(final boolean isAllowed) {
      // Stored as user data on the shared data object rather than as a field, so it travels with
      // the returned command-line data.
      myData.putUserData(RubyCommandLineData.DEBUG_CONSOLE_ALLOWED_KEY, isAllowed);
      //noinspection unchecked
      return (T) this;
    }

    @NotNull
    public T setAskForSudo(final boolean askForSudo) {
      myAskForSudo = askForSudo;
      //noinspection unchecked
      return (T) this;
    }

    /**
     * Adds ruby args specified by user.
     *
     * @see #setRdebugOptions
     */
    @NotNull
    public T setTemplateRubyArgs() {
      // Off Windows, a "-e " script gets an exit hook prepended: "-e puts 1" becomes "-e
      // at_exit{sleep(1)};puts 1", since substring(3) drops the "-e " prefix. The result is then
      // split into arguments.
      String s = myConfig.getRubyArgs();
      if (!myAccessor.isWindows() && s.startsWith("-e ")) {
        // We add debugger-ide start delay here so it will not exit immediately.
        s = "-e at_exit{sleep(1)};" + s.substring(3);
      }
      addParams(myArgs, s);
      //noinspection unchecked
      return (T) this;
    }

    @NotNull
    public T setRubyDebugIdeExecutable() {
      // The rdebug script path is mapped to its remote form, and the required-executable flag
      // checked by build is set.
      final String toConvert = myDebugGemHelper.getRdebugScriptPath();
      myArgs.add(myMappingSettings.convertToRemote(toConvert));
      wasExecutableSet = true;
      //noinspection unchecked
      return (T) this;
    }

    /**
     * Set various debug options and add ports configuration.
     *
     * @see #setTemplateRubyArgs()
     * @see #setRubyDebugIdeExecutable()
     */
    @NotNull
    public T setRdebugOptions() throws ExecutionException {
      // Each helper call appends flags for one debugger setting. The time and memory limits are
      // added only when evaluation control is on, and port arguments come last. Dispatcher ports
      // are used only when the setting asks for multiple processes and the helper supports them.
      myDebugGemHelper.enableVerboseMode(myArgs, myState.isVerboseOutput());
      myDebugGemHelper.enableKeyValuePresentation(myArgs, myState.isKeyValueHashPresentation());
      myDebugGemHelper.enableSteppingOverIntoBlocks(myArgs, myState.shouldStepOverGoIntoBlocks());
      myDebugGemHelper.disableIntHandler(myArgs, RubyVMOptions.isDisableDebuggerIntHandler());
      myDebugGemHelper.setEvaluationTimeout(myArgs, myState.getTimeout());
      myDebugGemHelper.enableEvaluationControl(myArgs, myState.isEvaluationControl());
      if (myState.isEvaluationControl()) {
        myDebugGemHelper.setEvaluationTimeLimit(myArgs, myState.getTimeLimit());
        myDebugGemHelper.setEvaluationMemoryLimit(myArgs, myState.getMemoryLimit());
      }
      myDebugGemHelper.addGemSpecificArgs(myArgs);
      addDebuggerPorts(myRunner, myArgs, myData, myState.isMultiprocess() && myDebugGemHelper.isMultiProcessDebugSupported());
      //noinspection unchecked
      return (T) this;
    }

    @NotNull
    public T setCommandDelimiter() {
      // Appends "--", which closes the debugger options started by setRdebugOptions.
      myArgs.add(RubyAbstractCommandLineState.RDEBUG_COMMAND_DELIMITER);
      //noinspection unchecked
      return (T) this;
    }

    @NotNull
    public T putRunner() {
      // Records the runner so createCommandLineAndProcessHandler can find it; the default debug
      // chain skips this, because createDefaultCommandLine stores the runner itself.
      myData.putUserData(RubyCommandLineData.RUNNER_KEY, myRunner);
      //noinspection unchecked
      return (T) this;
    }


    @NotNull
    protected SourcePositionConverter getDefaultSourcePositionConverter() {
      // A remote SDK maps positions through the path mappings; a local SDK gets a local converter
      // whose flag is false only for Ruby 1.8.
      return RubyRemoteInterpreterManager.getInstance().isRemoteSdk(mySdk)
             ? new RemotePositionConverter(myMappingSettings)
             : new LocalPositionConverter(myConfig.getProject(), !RubySdkUtil.isRuby18(mySdk));
    }

    @NotNull
    public RubyCommandLineData build() {
      // Rejects a chain that never set the ruby-debug-ide executable, because the interpreter
      // would otherwise start without the debugger script.
      if (!wasExecutableSet) throw new IllegalStateException("You should set ruby-debug-ide executable");

      // Spring is set up in the same environment map that the command line below receives as its
      // additional variables.
      SpringUtil.configureSpringForDebug(myEnvironment, myConfig.getModule());
      final String workingDir = getWorkingDir(myConfig);

      final RubyCommandLine commandLine = myRunner.createCommandLine(RubyRunnerExecutionContext.create(RubyVersionManagerHandler.notNullFrom(mySdk)
                                                                              .getAdjustedGemScriptPathForExecution(
                                                                                RubySdkAdditionalData.getInterpreterPathFor(mySdk)), myArgs)
                                                                       .withWorkingDirPath(
                                                                         workingDir == null
                                                                         ? null
                                                                         : myMappingSettings.convertToRemote(workingDir))
                                                                       .withAdditionalEnvs(myEnvironment)
                                                                       .withParentEnv(myConfig.isPassParentEnvs())
                                                                       .withSdk(mySdk)
                                                                       .withPathMappings(myMappingSettings)
                                                                       .withAskForSudo(myAskForSudo));
      // The same data object is returned on each call, so building twice overwrites its command
      // line and converter.
      myData.setCommandLine(commandLine);
      myData.putUserData(RubyCommandLineData.SOURCE_POSITION_CONVERTER_KEY, getDefaultSourcePositionConverter());
      return myData;
    }
  }

  @Nullable
  private static String getWorkingDir(@NotNull final AbstractRubyRunConfiguration config) {
    final String workingDirectory = config.getWorkingDirectory();
    if (!workingDirectory.trim().isEmpty()) {
      return workingDirectory.trim();
    }
    final Module module = config.getModule();
    if (module != null) {
      return PathMacroUtil.getModuleDir(module.getModuleFilePath());
    }
    return config.getProject().getBasePath();
  }


  @NotNull
  private static RubyCommandLineData createDefaultDebugCommandLine(@NotNull final AbstractRubyRunConfiguration config,
                                                                   @NotNull final Map<String, String> environment,
                                                                   @NotNull final RubyRunner runner,
                                                                   @NotNull final Sdk sdk) throws ExecutionException {
    // The default debug chain, which allows the debug console and leaves ask-for-sudo off. Its
    // steps append user Ruby args, then the rdebug script, then the debugger options and ports,
    // then "--".
    return new RubyDebugCommandLineDataBuilderBase<>(config, environment, runner, sdk, RubyDebugMode.NORMAL_MODE)
      .setDebugConsoleAllowed(true)
      .setTemplateRubyArgs()
      .setRubyDebugIdeExecutable()
      .setRdebugOptions()
      .setCommandDelimiter()
      .build();
  }

  @NotNull
  public static DebugGemHelper selectDebugGemHelper(@NotNull Sdk sdk,
                                                    @Nullable Module module,
                                                    @NotNull RubyDebugMode mode) throws ExecutionException {
    // Extensions are asked in order, and the first helper that is not null wins; if none supplies
    // one, the debug launch fails with an ExecutionException.
    RubyDebugHelperFactory[] factories = RubyDebugHelperFactory.EP_NAME.getExtensions();

    for (RubyDebugHelperFactory f : factories) {
      DebugGemHelper dh = f.getDebugGemHelper(module, sdk, mode);
      if (dh != null) {
        return dh;
      }
    }

    throw new ExecutionException("Debug configuration not supported");
  }

  private static void addDebuggerPorts(@NotNull RubyRunner runner,
                                       @NotNull List<? super String> args,
                                       @NotNull RubyCommandLineData data,
                                       boolean useMultiProcess) throws ExecutionException {
    Pair<PortForwarding, PortForwarding> forwardings = runner.getDebuggerForwardings();
    PortForwarding debuggerForwarding = forwardings.getFirst();
    PortForwarding dispatcherForwarding = forwardings.getSecond();

    data.putUserData(RubyCommandLineData.DEBUG_PORT_KEY, debuggerForwarding.getLocalPort());
    RunConfigurationUtil.addPortForwarding(data, debuggerForwarding);
    args.add(PORT);
    args.add(String.valueOf(debuggerForwarding.getRemotePort()));
    args.add(HOST);
    args.add(DEFAULT_ROUTE);

    if (useMultiProcess) {
      // The dispatcher port is stored as copyable user data, unlike the debug port, and its
      // forwarding is registered only in multiprocess mode.
      data.putCopyableUserData(RubyCommandLineData.DISPATCHER_KEY, dispatcherForwarding.getLocalPort());
      args.add("--dispatcher-port");
      args.add(String.valueOf(dispatcherForwarding.getRemotePort()));
      RunConfigurationUtil.addPortForwarding(data, dispatcherForwarding);
    }
  }

  /**
   * Splits one argument string into separate arguments and adds each of them to the group.
   */
  public static void addParams(ParamsGroup paramsGroup, String params) {
    paramsGroup.addParameters(MergingCommandLineArgumentsProvider.stringToArguments(params));
  }

  /**
   * Same splitting as the group overload, but appends to a plain list such as the debug builder's
   * argument list.
   */
  public static void addParams(List<? super String> paramsList, String params) {
    Collections.addAll(paramsList, MergingCommandLineArgumentsProvider.stringToArguments(params));
  }

  public static ParamsGroup addExecutionScriptGroup(@NotNull String scriptTypeId,
                                                    @NotNull RubyCommandLineData data,
                                                    @NotNull GeneralCommandLine commandLine,
                                                    @NotNull PathMappingSettings
                                                      mappingSettings, @NotNull RubySdkSystemAccessor accessor,
                                                    @NotNull String executionScriptPath) {
    // The script path is converted through the mappings before it is added, and the same value, in
    // system-dependent form, is stored as the debugged script.
    final ParamsGroup executionScriptGroup = commandLine.getParametersList().addParamsGroup(scriptTypeId);
    final String localScriptFileName = mappingSettings.convertToRemote(executionScriptPath);

    executionScriptGroup.addParameter(localScriptFileName);
    data.putUserData(RubyCommandLineData.DEBUGED_SCRIPT_KEY, accessor.toSystemDependentName(localScriptFileName));
    return executionScriptGroup;
  }

  public static boolean isInRubyDebugMode(@Nullable String runnerId) {
    // Case-sensitive substring test on the id: "RubyDebugRunner" passes, "RubyRunner" fails, and a
    // null id is never debug mode.
    final boolean rubyMode = runnerId != null && runnerId.contains("Ruby");
    return rubyMode && (runnerId.contains("Debug"));
  }

  public static boolean preLoaderAllowed(@Nullable String runnerId) {
    // Only a RubyProgramRunner can forbid the preloader; a null, unknown or other runner id allows
    // it.
    if (runnerId == null) {
      return true;
    }
    ProgramRunner runner = ProgramRunner.findRunnerById(runnerId);
    if (runner instanceof RubyProgramRunner) {
      return ((RubyProgramRunner)runner).preloaderAllowed();
    }
    return true;
  }

  protected static void addConsoleFilters(@NotNull List<? super Filter> filters,
                                          @NotNull Project project,
                                          @Nullable Sdk sdk,
                                          @Nullable String rootPath) {
    // Every registered provider is asked, and null results are skipped, so a provider may decline
    // for a given project, SDK or root path.
    RubyConsoleFilterProvider[] providers = RubyConsoleFilterProvider.EP_NAME.getExtensions();
    for (RubyConsoleFilterProvider provider : providers) {
      Filter consoleFilter = provider.createFilter(project, rootPath, sdk);
      if (consoleFilter != null) {
        filters.add(consoleFilter);
      }
    }
  }

}
