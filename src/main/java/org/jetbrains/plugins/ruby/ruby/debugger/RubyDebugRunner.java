/*
 * Prepares and starts an IDE debug session for Ruby run configurations. canRun accepts only the
 * debug executor paired with a Ruby configuration, and doExecute saves open documents before
 * driving the nested builder through a fixed chain: create the debugger proxy, optionally start a
 * multiprocess dispatcher, create the debug target, attach that target to the proxy, then start an
 * XDebugSession. The builder's constructor obtains the command line data and server process
 * handler and reads the debugger settings from that data's user data. When the data carries no
 * debug port, every chain step does nothing and build throws.
 */
package org.jetbrains.plugins.ruby.ruby.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.WrappingRunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.net.NetUtils;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.DebugGemHelper;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyProgramRunner;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyDebugTarget;

public class RubyDebugRunner extends RubyProgramRunner {

  private static final Logger LOG = Logger.getInstance(RubyDebugRunner.class);

  public static final int RUBY_DEBUG_DEFAULT_TIMEOUT = 10;
  public static final int RUBY_DEBUG_DEFAULT_TIMELIMIT = 100;
  public static final int RUBY_DEBUG_DEFAULT_MEMORYLIMIT = 0;
  public static final String ID = "RubyDebugRunner";

  @NotNull
  public String getRunnerId() {
    return ID;
  }

  @Override
  public boolean preloaderAllowed() {
    return false;
  }

  @Override
  public boolean canRun(@NotNull final String executorId, @NotNull RunProfile profile) {
    // A wrapped configuration is judged by its peer, so a wrapped Ruby configuration can still be
    // debugged by this runner.
    if (profile instanceof WrappingRunConfiguration) {
      profile = ((WrappingRunConfiguration)profile).getPeer();
    }

    return DefaultDebugExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AbstractRubyRunConfiguration;
  }

  @Override
  protected RunContentDescriptor doExecute(@NotNull final RunProfileState state, @NotNull final ExecutionEnvironment environment)
    throws ExecutionException {
    // Saving first means the debugged Ruby process reads the same file contents the editor shows,
    // so breakpoints line up with the code on disk.
    FileDocumentManager.getInstance().saveAllDocuments();

    LOG.debug("Initializing debugger service");
    // The call order matters: setRubyDebugTarget asserts that the proxy already exists, and
    // connectProxy uses both the proxy and the target. If the command line data has no debug port,
    // all four steps are skipped and build throws an ExecutionException.
    XDebugSession session = new RubyDebugSessionBuilder((RubyAbstractCommandLineState)state, environment).
      setRubyDebuggerProxy().
      setAcceptor().
      setRubyDebugTarget().
      connectProxy().
      build();
    LOG.debug("Debugger service initialized. Starting RubyDebugProcess");

    return session.getRunContentDescriptor();
  }

  /**
   * Without an SDK this returns false whatever the helper reports.
   */
  protected static boolean supportsCatchpointRemoval(@NotNull DebugGemHelper helper, @Nullable Sdk sdk) {
    return sdk != null && helper.supportsCatchpointRemoval();
  }

  protected static boolean shouldUseDebugConsole(@NotNull DebugGemHelper helper, @Nullable Sdk sdk, @NotNull RubyCommandLineData data) {
    if (sdk == null) {
      return false;
    }

    // The flag must be present and true, so a missing key counts as "not allowed"; the helper then
    // decides whether the console works for this SDK.
    final Boolean isConsoleAllowed = data.getUserData(RubyCommandLineData.DEBUG_CONSOLE_ALLOWED_KEY);
    return isConsoleAllowed != null && isConsoleAllowed && helper.debugConsoleSupported(sdk);
  }

  @NotNull
  public static RubyDebugTarget getDebugTarget(@Nullable String debuggedScript,
                                               ProcessHandler serverProcessHandler,
                                               Integer debuggerPort,
                                               @NotNull RubyDebuggerProxy rubyDebuggerProxy,
                                               String localHostString) {
    // Only an OSProcessHandler exposes the underlying Process. For any other handler the shorter
    // target constructor is used, which receives neither the process nor the script name.
    final Process serverProcess = serverProcessHandler instanceof OSProcessHandler ? ((OSProcessHandler)serverProcessHandler).getProcess() : null;
    if (serverProcess != null) {
      return new RubyDebugTarget(rubyDebuggerProxy, localHostString, debuggerPort, serverProcess, debuggedScript, null);
    }
    else {
      return new RubyDebugTarget(rubyDebuggerProxy, localHostString, debuggerPort);
    }
  }


  @Nullable
  public static RubyProcessDispatcher getAcceptor(final boolean supportsNonSuspendedFramesReading,
                                                  final String localHostString,
                                                  final boolean supportsCatchpointRemoval,
                                                  @Nullable final Integer dispatcherPort,
                                                  final boolean masterConnectionExpected) throws ExecutionException {
    // A dispatcher is created only when the multiprocess setting is on and a dispatcher port was
    // supplied. It is started before being returned; otherwise null is returned and later passed
    // on as the acceptor.
    if (RubyDebuggerSettings.getInstance().getState().isMultiprocess() && dispatcherPort != null) {
      RubyProcessDispatcher acceptor = new RubyProcessDispatcher(localHostString, dispatcherPort, supportsNonSuspendedFramesReading, supportsCatchpointRemoval, masterConnectionExpected);
      acceptor.start();
      return acceptor;
    }
    return null;
  }

  public static boolean supportsNonSuspendedFramesReading(@NotNull final DebugGemHelper debugGemHelper,
                                                          @Nullable final Sdk sdk) {
    // The SDK and the user setting are checked before the helper is asked, so both must allow
    // reading frames of threads that are not suspended.
    if (sdk == null) {
      return false;
    }
    if (!RubyDebuggerSettings.getInstance().getState().isReadNonSuspendedFrames()) {
      return false;
    }
    return debugGemHelper.supportsNonSuspendedFramesReading(sdk);
  }

  /**
   * Builds one debug session step by step; callers must invoke the setters in the order used by
   * doExecute before calling build, and showTab may be called at any point before build.
   */
  public static class RubyDebugSessionBuilder {
    @NotNull private final RubyAbstractCommandLineState myState;
    @NotNull private final ExecutionEnvironment myEnvironment;

    @NotNull private final RubyCommandLineData myCommandLineData;
    @NotNull private final ProcessHandler myServerProcessHandler;
    @NotNull private final Project myProject;

    /**
     * These fields and the ones below keep their default values (null, false or 0) when the
     * command line data has no debug port.
     */
    private DebugGemHelper myDebugGemHelper;
    private SourcePositionConverter myConverter;
    private int myTimeout;
    private Sdk mySdk;

    protected List<VirtualFile> mySourceRoots;
    protected List<VirtualFile> myExcludedDirs;
    protected final Integer myDebuggerPort;
    protected boolean mySupportsNonSuspendedFramesReading = false;
    protected boolean myEnableFileFiltering = false;
    private RubyProcessDispatcher myAcceptor;
    private boolean myShouldUseDebugConsole = false;
    protected String myLocalHostString;
    private boolean mySupportsCatchpointRemoval = false;

    @Nullable protected RubyDebuggerProxy myRubyDebuggerProxy;
    protected RubyDebugTarget myRubyDebugTarget;
    private String mySessionName;

    public RubyDebugSessionBuilder(@NotNull RubyAbstractCommandLineState state, @NotNull ExecutionEnvironment environment) throws ExecutionException {
      myState = state;
      myEnvironment = environment;
      myProject = myState.getConfig().getProject();

      // The state supplies both the command line data, whose user data holds the debugger
      // settings, and the handler of the server process being debugged.
      Pair<RubyCommandLineData, ProcessHandler> pair = myState.createCommandLineAndProcessHandler();
      myCommandLineData = pair.getFirst();
      myServerProcessHandler = pair.getSecond();

      myDebuggerPort = myCommandLineData.getUserData(RubyCommandLineData.DEBUG_PORT_KEY);

      // A missing port means the command line was not prepared for debugging, so no helper,
      // converter or settings are read.
      if (myDebuggerPort != null) {
        myDebugGemHelper = myCommandLineData.getUserData(RubyCommandLineData.DEBUG_GEM_HELPER_KEY);
        // Logger.assertTrue reports an error but does not stop execution, so a missing helper
        // would only fail later, when it is first used.
        LOG.assertTrue(myDebugGemHelper != null, "cannot create debug runner without gem helper");

        myConverter = myCommandLineData.getUserData(RubyCommandLineData.SOURCE_POSITION_CONVERTER_KEY);
        assert myConverter != null : "source position converter must not be null";

        myTimeout = RubyDebuggerSettings.getInstance().getState().getTimeout();
        mySdk = myState.getConfig().getSdk();
        mySupportsNonSuspendedFramesReading = supportsNonSuspendedFramesReading(myDebugGemHelper, mySdk);
        myShouldUseDebugConsole = shouldUseDebugConsole(myDebugGemHelper, mySdk, myCommandLineData);
        mySupportsCatchpointRemoval = supportsCatchpointRemoval(myDebugGemHelper, mySdk);
        mySourceRoots = myDebugGemHelper.getSourceRoots(myProject);
        myExcludedDirs = myDebugGemHelper.getExcludedDirs(myProject);
        // Stepping is limited to project files only when the helper supports file filtering and
        // the step-into-project-only setting is enabled.
        myEnableFileFiltering = myDebugGemHelper.supportFileFiltering() && RubyDebuggerSettings.getInstance().getState().isStepIntoProjectOnly();
        // The same host string is used by the dispatcher and by the debug target, so both refer to
        // one local address.
        myLocalHostString = NetUtils.getLocalHostString();
      }
    }



    @NotNull
    public RubyDebugSessionBuilder setRubyDebuggerProxy() {
      if (myDebuggerPort != null) {
        myRubyDebuggerProxy = new RubyDebuggerProxy(myTimeout, mySupportsNonSuspendedFramesReading, true, mySupportsCatchpointRemoval);
      }
      return this;
    }

    @NotNull
    public RubyDebugSessionBuilder setAcceptor() throws ExecutionException {
      if (myDebuggerPort != null) {
        // The dispatcher port comes from copyable user data, unlike the other keys. No master
        // connection is expected here, and the result stays null unless multiprocess debugging
        // applies.
        myAcceptor = RubyDebugRunner.getAcceptor(mySupportsNonSuspendedFramesReading, myLocalHostString, mySupportsCatchpointRemoval, myCommandLineData.getCopyableUserData(RubyCommandLineData.DISPATCHER_KEY), false);
      }
      return this;
    }

    @NotNull
    public RubyDebugSessionBuilder setRubyDebugTarget() {
      if (myDebuggerPort != null) {
        String debuggedScript = myCommandLineData.getUserData(RubyCommandLineData.DEBUGED_SCRIPT_KEY);
        assert debuggedScript != null : "script cannot be null";

        // This holds only if setRubyDebuggerProxy ran earlier with the same port present.
        assert myRubyDebuggerProxy != null;
        myRubyDebugTarget = RubyDebugRunner.getDebugTarget(debuggedScript, myServerProcessHandler, myDebuggerPort, myRubyDebuggerProxy, myLocalHostString);
      }
      return this;
    }

    @NotNull
    public RubyDebugSessionBuilder connectProxy() {
      if (myDebuggerPort != null) {
        // The proxy is used without a null check, so setRubyDebuggerProxy and setRubyDebugTarget
        // must already have run.
        myRubyDebuggerProxy.setDebugTarget(myRubyDebugTarget);
      }
      return this;
    }

    @NotNull
    public RubyDebugSessionBuilder showTab(String sessionName) {
      // A non-null name switches build to startSessionAndShowTab.
      mySessionName = sessionName;
      return this;
    }

    @NotNull
    public XDebugSession build() throws ExecutionException {
      // This check runs before any session is started, so a configuration without a debug port
      // never reaches the debugger manager.
      if (myDebuggerPort == null) throw new ExecutionException("No RubyMotion support found");

      // The debugger manager calls this starter with the newly created session; the debug process
      // then receives all state gathered by the constructor and the chain steps.
      XDebugProcessStarter processStarter =  new XDebugProcessStarter() {
        @Override
        @NotNull
        public XDebugProcess start(@NotNull final XDebugSession session) {
          return new RubyDebugProcess(session,
                                      myState,
                                      myServerProcessHandler,
                                      myRubyDebuggerProxy,
                                      myTimeout,
                                      myConverter,
                                      myEnvironment,
                                      myAcceptor,
                                      myDebugGemHelper.pauseActionSupported(),
                                      myShouldUseDebugConsole,
                                      myEnableFileFiltering,
                                      mySourceRoots,
                                      myExcludedDirs);
        }
      };

      if (mySessionName == null) {
        // Without a session name, the standard session is started from the execution environment.
        return XDebuggerManager.getInstance(myEnvironment.getProject()).startSession(myEnvironment, processStarter);
      }
      else {
        return XDebuggerManager.getInstance(myEnvironment.getProject()).startSessionAndShowTab(
          mySessionName,
          null,
          processStarter);
      }
    }

  }
}
