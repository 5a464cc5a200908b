/*
 * Connects an IDE debug session to one or more Ruby debugger proxies and turns the session's step,
 * run-to, pause, resume, stop and breakpoint requests into proxy commands. When the session has an
 * OS process handler, the inner DebugSessionController watches the program output for the debugger
 * greeting and then starts connectDebugger. Without a handler, sessionInitialized connects at
 * once. Connecting runs a cancellable modal task that polls while a background thread attaches the
 * first registered proxy. The isInitialized flag gates commands and breakpoint additions until
 * then. Step commands use the Ruby thread of the frame that was current just before the last
 * resume, and myStoppedProxies records which proxies are paused.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.content.Content;
import com.intellij.util.ArrayUtil;
import com.intellij.util.TimeoutUtil;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.ui.XDebugTabLayouter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.config.IrbRunCommandLineState;
import org.jetbrains.plugins.ruby.console.debugger.RubyDebugConsoleBuilder;
import org.jetbrains.plugins.ruby.console.debugger.RubyDuplexDebugConsoleBuilder;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyProcessDispatcher;
import org.jetbrains.plugins.ruby.ruby.debugger.SourcePositionConverter;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RAbstractTestsCommandLineState;
import org.rubyforge.debugcommons.RubyDebugEventListener;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.IRubyBreakpoint;
import org.rubyforge.debugcommons.model.RubyFrame;
import org.rubyforge.debugcommons.model.RubyThread;

public class RubyDebugProcess extends XDebugProcess {
  private static final Logger LOG = Logger.getInstance(RubyDebugProcess.class);

  @NotNull private final Collection<? extends VirtualFile> myDirsToInclude;
  @NotNull private final Collection<? extends VirtualFile> myDirsToExclude;
  private final boolean myEnableFileFiltering;
  @NotNull private final ExecutionEnvironment myEnvironment;
  /**
   * Captured by the session listener before every resume and read by getThread. It is null when
   * the current frame was not a RubyStackFrame, so step and run-to requests then log a warning and
   * do nothing.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private RubyStackFrame myStackFrameBeforeResume;
  final XBreakpointHandler<?>[] myBreakPointHandlers;
  /**
   * Replaced with a new array by registerDebuggerProxy and terminateEventSeen rather than changed
   * in place. Element 0 is the proxy that connectDebugger attaches.
   */
  RubyDebuggerProxy[] myRubyDebuggerProxies = new RubyDebuggerProxy[0];
  /**
   * Proxies marked paused by markProxyPaused. Every command that lets a proxy run removes it again
   * through markProxyActive.
   */
  final Set<RubyDebuggerProxy> myStoppedProxies = new HashSet<>();
  final RubyDebugEventListener myRubyDebugEventListener;
  final RunProfileState myState;
  final RubyLineBreakpointHandler myLineBreakpointHandler;
  final RubyExceptionBreakpointHandler myExceptionBreakpointHandler;
  @Nullable final RubySmartStepIntoHandler myRubySmartStepIntoHandler;
  private final ProcessHandler myOSProcessHandler;
  /**
   * In seconds; connectDebugger converts it to milliseconds for its deadline.
   */
  private final int myRubyDebugTimeout;
  private final SourcePositionConverter myPositionConverter;
  @Nullable private final RubyProcessDispatcher myAcceptor;
  @Nullable private final XDebugTabLayouter myCustomLayouter;
  /**
   * Volatile because it is written after the connect task and read from process-output callbacks
   * and command checks on other threads.
   */
  private volatile boolean isInitialized = false;

  @NotNull
  @Override
  public XDebuggerEditorsProvider getEditorsProvider() {
    return new RubyDebuggerEditorsProvider();
  }

  public class DebugSessionController extends ProcessAdapter {
    /**
     * Set only when this controller muted the breakpoints itself, so processTerminated never
     * unmutes breakpoints that the user had muted.
     */
    private boolean shouldUnmuteBreakpoints = false;

    @Override
    public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
      String text = event.getText();
      // Output of type SYSTEM is skipped, and the greeting check stops once connecting has
      // completed.
      if (!isInitialized && text != null && !ProcessOutputTypes.SYSTEM.equals(outputType)) {
        if (text.contains("Fast Debugger ")) {
          // The greeting text is handed to myFeatures, which later decides block-breakpoint and
          // smart-step support.
          myFeatures.handleGreetingMessage(text);
          // Posted to the application's UI thread, where the modal connecting task is started;
          // this callback arrives from the process-output reader.
          ApplicationManager.getApplication().invokeLater(() -> connectDebugger());
        }
      }
    }

    @Override
    public void processWillTerminate(@NotNull ProcessEvent event, boolean willBeDestroyed) {
      // If the process ends while suspended, breakpoints are muted under a read action before
      // resuming, so the program can run to its end without stopping again.
      if (getSession().isSuspended()) {
        ApplicationManager.getApplication().runReadAction((Runnable)() -> {
          if (!getSession().areBreakpointsMuted()) {
            getSession().setBreakpointMuted(true);
            shouldUnmuteBreakpoints = true;
          }
        });

        getSession().resume();
      }
    }

    @Override
    public void processTerminated(@NotNull ProcessEvent event) {
      // Restores the mute state only when processWillTerminate changed it.
      if (shouldUnmuteBreakpoints) {
        ApplicationManager.getApplication().runReadAction((Runnable)() -> getSession().setBreakpointMuted(false));
      }

      super.processTerminated(event);
    }
  }

  @Override
  public boolean checkCanPerformCommands() {
    // Stays false until connectDebugger has finished its modal task, so the session refuses
    // commands before then.
    return isInitialized;
  }


  public RubyDebugProcess(@NotNull final XDebugSession session,
                          @NotNull RunProfileState state,
                          @Nullable ProcessHandler processHandler,
                          @NotNull RubyDebuggerProxy rubyDebuggerProxy,
                          final int rubyDebugTimeout,
                          final SourcePositionConverter positionConverter,
                          @NotNull ExecutionEnvironment executionEnvironment,
                          @Nullable RubyProcessDispatcher acceptor, boolean pauseActionSupported, boolean debugConsoleSupported,
                          boolean enableFileFiltering, @NotNull Collection<? extends VirtualFile> dirsToInclude,
                          @NotNull Collection<? extends VirtualFile> dirsToExclude) {
    super(session);
    myEnvironment = executionEnvironment;
    session.setPauseActionSupported(pauseActionSupported);
    myState = state;
    myOSProcessHandler = processHandler;
    myEnableFileFiltering = enableFileFiltering;
    myDirsToInclude = dirsToInclude;
    myDirsToExclude = dirsToExclude;

    myAcceptor = acceptor;
    // The dispatcher is optional; when present it gets back-references to this process and its
    // handler.
    if (myAcceptor != null) {
      myAcceptor.setProcess(this);
      myAcceptor.setProcessHandler(myOSProcessHandler);
    }

    // With no handler there is no output to watch, and sessionInitialized connects directly
    // instead.
    if (myOSProcessHandler != null) {
      myOSProcessHandler.addProcessListener(new DebugSessionController());
    }
    myRubyDebugTimeout = rubyDebugTimeout;
    myPositionConverter = positionConverter;

    myRubyDebugEventListener = new MyRubyDebugEventListener(session.getProject(), this);

    myLineBreakpointHandler = new RubyLineBreakpointHandler(this);
    myExceptionBreakpointHandler = new RubyExceptionBreakpointHandler(this);
    myBreakPointHandlers = new XBreakpointHandler[]{myLineBreakpointHandler, myExceptionBreakpointHandler};
    myRubySmartStepIntoHandler = new RubySmartStepIntoHandler(this);
    // Must follow the creation of myRubyDebugEventListener, because registering adds that listener
    // to the proxy.
    registerDebuggerProxy(rubyDebuggerProxy);
    // The frame is remembered before each resume because the step methods need the thread the user
    // was stopped in after the session has already left that suspend context.
    session.addSessionListener(new XDebugSessionListener() {
      @Override
      public void beforeSessionResume() {
        if (session.getCurrentStackFrame() instanceof RubyStackFrame) {
          myStackFrameBeforeResume = (RubyStackFrame)session.getCurrentStackFrame();
        }
        else {
          myStackFrameBeforeResume = null;
        }
      }
    });

    // IRB and test run states get a separate debugger console tab through a custom layouter. Any
    // other CommandLineState gets a duplex debug console builder in place of its own console and
    // keeps the default layout.
    if (debugConsoleSupported && state instanceof IrbRunCommandLineState) {
      myCustomLayouter = new MyDebugTabLayouterWithDebuggerConsole(((IrbRunCommandLineState)state).createConsoleMessageFilters());
    } else if (debugConsoleSupported && state instanceof RAbstractTestsCommandLineState) {
      myCustomLayouter = new MyDebugTabLayouterWithDebuggerConsole(((RAbstractTestsCommandLineState)state).createConsoleMessageFilters());
    } else {
      if (debugConsoleSupported && state instanceof CommandLineState) {
        TextConsoleBuilder debugConsoleBuilder = new RubyDuplexDebugConsoleBuilder(getSession().getProject(), this);
        ((CommandLineState)state).setConsoleBuilder(debugConsoleBuilder);
      }

      myCustomLayouter = null;
    }
  }

  /**
   * Appends to a fresh array and subscribes the shared event listener. A proxy added after
   * connecting is not attached by connectDebugger; attachToProxy is public for that case.
   */
  public void registerDebuggerProxy(RubyDebuggerProxy rubyDebuggerProxy) {
    myRubyDebuggerProxies = ArrayUtil.append(myRubyDebuggerProxies, rubyDebuggerProxy);
    rubyDebuggerProxy.addRubyDebugEventListener(myRubyDebugEventListener);
  }

  /**
   * Adds a debugger console, built with the run state's message filters, as an extra tab beside
   * the standard debugger content.
   */
  private class MyDebugTabLayouterWithDebuggerConsole extends XDebugTabLayouter {

    @NotNull
    private final List<Filter> myConsoleMessageFilters;

    MyDebugTabLayouterWithDebuggerConsole(@NotNull List<Filter> consoleMessageFilters) {
      this.myConsoleMessageFilters = consoleMessageFilters;
    }

    @Override
    public void registerAdditionalContent(@NotNull RunnerLayoutUi ui) {
      ConsoleView consoleView =
        new RubyDebugConsoleBuilder(getSession().getProject(), RubyDebugProcess.this).filters(myConsoleMessageFilters).getConsole();
      Content consoleContent = ui.createContent(
        "Debugger console view", consoleView.getComponent(), RBundle.message("debugger.console.layout.tab.name"), AllIcons.Debugger.Console,
        consoleView.getPreferredFocusableComponent());
      // The tab cannot be closed, and its toolbar carries the console's own actions.
      consoleContent.setCloseable(false);
      consoleContent.setActions(new DefaultActionGroup(consoleView.createConsoleActions()),
                                "DebuggerToolbar", consoleView.getPreferredFocusableComponent());
      ui.addContent(consoleContent, 3, PlaceInGrid.right, false);
    }
  }

  @Override
  public void sessionInitialized() {
    super.sessionInitialized();
    // With a process handler, connecting waits instead for the greeting seen in onTextAvailable.
    if (myOSProcessHandler == null) {
      connectDebugger();
    }
  }

  private void connectDebugger() {
    // The modal task polls every 50 ms until the attach thread succeeds, the user cancels or the
    // timeout passes, and it shows the elapsed share of the timeout as its progress.
    ProgressManager.getInstance().run(new Task.Modal(null, RBundle.message("ruby.debugger.connecting"), true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setText(RBundle.message("ruby.debugger.cannot.connect.timeout", myRubyDebugTimeout));
        indicator.setIndeterminate(false);

        final AtomicBoolean timeout = new AtomicBoolean(false);
        final AtomicBoolean attached = new AtomicBoolean(false);
        Thread attachThread = startAttachingThread(indicator, timeout, attached);

        long startTime = System.currentTimeMillis();
        // For example, a timeout of 10 gives 10000 ms; after 2500 ms the fraction is 0.25, and
        // after the deadline Math.min keeps it at 1.
        long fullTime = myRubyDebugTimeout * 1000L;
        while (!indicator.isCanceled() && !timeout.get() && !attached.get()) {
          long timePassed = System.currentTimeMillis() - startTime;
          indicator.setFraction(Math.min(1, 1. * timePassed / fullTime));

          // The attach thread also reads this flag, to add a hint about raising the timeout to its
          // error message.
          timeout.set(timePassed > fullTime);

          TimeoutUtil.sleep(50);
        }

        // On cancel or timeout the attach thread is interrupted and the debuggee destroyed;
        // checkCanceled then throws when the user had canceled.
        if (!attached.get()) {
          if (indicator.isCanceled() || timeout.get()) {
            LOG.warn("Unable to connect debugger in specified timeout");
            attachThread.interrupt();
            getProcessHandler().destroyProcess();
            indicator.checkCanceled();
          }
        }
      }
    });

    // Set once the modal task returns, which also opens addBreakPoint and checkCanPerformCommands.
    isInitialized = true;
  }

  @NotNull
  private Thread startAttachingThread(@NotNull final ProgressIndicator indicator,
                                      @NotNull final AtomicBoolean timeout, @NotNull final AtomicBoolean attached) {
    // Runs attachToProxy off the waiting task. On failure it destroys the process and, unless the
    // user canceled, shows the error in a dialog posted to the UI thread.
    Thread thread = new Thread(() -> {
      try {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Connecting to debugger");
        }
        // The constructor registers one proxy, so index 0 exists unless terminateEventSeen has
        // already removed it.
        attachToProxy(myRubyDebuggerProxies[0]);
        attached.set(true);
        if (LOG.isDebugEnabled()) {
          LOG.debug("Connected successfully");
        }
      }
      catch (RubyDebuggerException e) {
        LOG.info("Couldn't connect to debugger: ", e);
        getProcessHandler().destroyProcess();
        if (!indicator.isCanceled()) {
          ApplicationManager.getApplication().invokeLater(() -> {
            String message = e.getMessage();
            // Adds the settings hint only when the polling loop had already hit the timeout.
            if (timeout.get()) {
              message += "\n" + "Please try increasing timeout in Settings | Debugger | Ruby | Debug connection timeout";
            }

            Messages.showErrorDialog(message, RBundle.message("ruby.debugger.cannot.connect"));
          });
        }
      }
    }, "ruby attach process");
    thread.start();
    return thread;
  }

  /**
   * Sends every breakpoint already held in the line and exception handler maps, so breakpoints
   * created before initialization, which addBreakPoint skips, still reach the proxy. The include
   * and exclude directories are mapped to remote paths through lazy Guava views.
   */
  public void attachToProxy(RubyDebuggerProxy proxy) throws RubyDebuggerException {
    ArrayList<IRubyBreakpoint> breakPoints = new ArrayList<>();
    breakPoints.addAll(myLineBreakpointHandler.mySource2BreakpointMap.values());
    breakPoints.addAll(myExceptionBreakpointHandler.myName2BreakpointMap.values());

    Function<VirtualFile, String> getRemotePathFunction = file -> getPositionConverter().getRemotePath(file);
    proxy.attach(myEnableFileFiltering, breakPoints.toArray(new IRubyBreakpoint[0]),
                 Collections2.transform(myDirsToInclude, getRemotePathFunction),
                 Collections2.transform(myDirsToExclude, getRemotePathFunction),
                 myFeatures.isBlockBreakpointSupported());
  }

  @Nullable
  @Override
  protected ProcessHandler doGetProcessHandler() {
    return myOSProcessHandler;
  }

  @NotNull
  @Override
  public XDebugTabLayouter createTabLayouter() {
    // Only IRB and test states with debug-console support have a custom layouter.
    return myCustomLayouter != null ? myCustomLayouter : super.createTabLayouter();
  }

  public boolean isLibraryFrameFilterSupported() {
    return true;
  }

  /**
   * Steps from the top frame of the thread captured before resume. It waits for the proxy to be
   * ready first; if that wait fails, only a warning is logged.
   */
  public void startStepInto(@Nullable XSuspendContext context) {
    try {
      RubyThread rubyThread = getThread();
      if (rubyThread == null) {
        LOG.warn("Can not step into (thread is null)");
        return;
      }

      // frames[0] is the top frame; the step commands below all rely on the thread having at least
      // one frame.
      RubyFrame[] frames = rubyThread.getFrames();
      if (rubyThread.getProxy().waitForDebuggerProxyReady()) {
        rubyThread.getProxy().sendStepIntoEnd(frames[0], false);
        // The proxy is running again, so it leaves the stopped set.
        markProxyActive(rubyThread.getProxy());
        if (LOG.isDebugEnabled()) {
          LOG.debug("Step into");
        }
      }
      else {
        LOG.warn("Couldn't step into during timeout");
      }
    }
    catch (RubyDebuggerException e) {
      LOG.info(e);
    }
  }

  @Nullable
  private RubyThread getThread() {
    // Goes through the frame saved before resume rather than the context argument, which all the
    // step methods ignore.
    return myStackFrameBeforeResume != null ? myStackFrameBeforeResume.getRubyThread() : null;
  }

  /**
   * Unlike step into, this sends the command without waiting for the proxy to be ready.
   */
  public void startStepOver(@Nullable XSuspendContext context) {
    try {
      RubyThread thread = getThread();
      if (thread == null) {
        LOG.warn("Can not start step over because thread is null");
        return;
      }
      RubyFrame[] frames = thread.getFrames();
      thread.getProxy().sendStepOver(frames[0], false);

      markProxyActive(thread.getProxy());
    }
    catch (RubyDebuggerException e) {
      LOG.info(e);
    }
  }

  public void startStepOut(@Nullable XSuspendContext context) {
    try {
      RubyThread thread = getThread();
      if (thread == null) {
        LOG.warn("Can not step out (thread is null)");
        return;
      }
      thread.getProxy().sendStepReturnEnd(thread.getFrames()[0]);

      markProxyActive(thread.getProxy());
    }
    catch (RubyDebuggerException e) {
      LOG.info(e);
    }
  }

  /**
   * The id chosen in the smart-step-into handler is forwarded with the top frame.
   */
  public void startSmartStepInto(int id) {
    try {
      RubyThread thread = getThread();
      if (thread == null) {
        LOG.warn("Can not smart step into (thread is null)");
        return;
      }
      thread.getProxy().sendSmartStepInto(thread.getFrames()[0], id);

      markProxyActive(thread.getProxy());
    } catch (RubyDebuggerException e) {
      LOG.info(e);
    }
  }

  @Nullable
  @Override
  public RubySmartStepIntoHandler getSmartStepIntoHandler() {
    // Smart stepping is offered only when the greeting reported support for it.
    return myFeatures.isSmartSteppingSupported() ? myRubySmartStepIntoHandler : null;
  }

  public void runToPosition(@NotNull final XSourcePosition position, @Nullable XSuspendContext context) {
    RubyThread thread = getThread();
    if (thread == null) {
      LOG.warn("Can not run to position (thread is null)");
      return;
    }
    
    if (thread.getProxy().waitForDebuggerProxyReady()) {
      // The IDE position is converted into the remote path and line that the debuggee understands.
      RubyPosition rubyPosition = getPositionConverter().createRemotePosition(position);
      try {
        String path = rubyPosition.getPath();
        int line = rubyPosition.getLine();
        // Marked active before runTo is sent, unlike the step methods, which mark it after
        // sending.
        markProxyActive(thread.getProxy());
        thread.runTo(path, line, myFeatures.isBlockBreakpointSupported());
        if (LOG.isDebugEnabled()) {
          LOG.debug("Run to position: " + path + ":" + line);
        }
      }
      catch (RubyDebuggerException e) {
        LOG.info(e);
      }
    }
    else {
      LOG.warn("Couldn't run to position during timeout");
    }
  }

  /**
   * Each ready proxy first loses the event listener so no further events arrive, then the session
   * is resumed and the proxy finished. A proxy that is not ready is only logged. The dispatcher is
   * stopped last.
   */
  public void stop() {
    for (RubyDebuggerProxy proxy : myRubyDebuggerProxies) {
      if (proxy.waitForDebuggerProxyReady()) {
        proxy.removeRubyDebugEventListener(myRubyDebugEventListener);
        getSession().resume();
        if (LOG.isDebugEnabled()) {
          LOG.debug("Stopping debug server");
        }
        proxy.finish(true);
        markProxyActive(proxy);
        if (LOG.isDebugEnabled()) {
          LOG.debug("Debugger session finished");
        }
      }
      else {
        LOG.warn("Couldn't stop during timeout");
      }
    }

    if (myAcceptor != null) {
      myAcceptor.stop();
    }
  }

  public void resume(@Nullable XSuspendContext context) {
    for (RubyDebuggerProxy proxy : myRubyDebuggerProxies) {
      // Only the first suspended thread of each proxy is resumed; a proxy with none is left
      // untouched.
      RubyThread suspended = getSuspended(proxy);
      if (suspended != null) {
        proxy.resume(suspended);
        markProxyActive(proxy);
      }
    }
  }

  @Nullable
  private static RubyThread getSuspended(RubyDebuggerProxy proxy) {
    // Returns the first suspended thread in the debug target's order, or null.
    for (RubyThread thread : proxy.getDebugTarget().getThreads()) {
      if (thread.isSuspended()) {
        return thread;
      }
    }
    return null;
  }

  @NotNull
  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return myBreakPointHandlers;
  }

  public SourcePositionConverter getPositionConverter() {
    return myPositionConverter;
  }

  public void removeBreakPoint(IRubyBreakpoint breakpoint) {
    // Only warns; the removal is still sent to every proxy.
    if (!isInitialized) {
      LOG.warn("Attempt to remove breakpoint when session is not initialized yet");
    }

    for (RubyDebuggerProxy proxy : myRubyDebuggerProxies) {
      proxy.removeBreakpoint(breakpoint);
    }
  }

  public void addBreakPoint(IRubyBreakpoint breakpoint) {
    if (!isInitialized) { // breakpoints are passed to the proxy when attaching
      return;
    }

    // Sent to every registered proxy, with block-breakpoint support taken from the greeting.
    for (RubyDebuggerProxy proxy : myRubyDebuggerProxies) {
      proxy.addBreakpoint(breakpoint, myFeatures.isBlockBreakpointSupported());
    }
  }

  public void startPausing() {
    // Asks every ready proxy to pause. A proxy that is not ready is logged and skipped, and the
    // set of stopped proxies is not updated here.
    for (RubyDebuggerProxy proxy : myRubyDebuggerProxies) {
      if (proxy.waitForDebuggerProxyReady()) {
        proxy.threadPause(1);
      }
      else {
        LOG.warn("Couldn't pause proxy: " + proxy);
      }
    }
  }

  public boolean isProxyStopped(RubyDebuggerProxy origin) {
    return myStoppedProxies.contains(origin);
  }

  public void markProxyPaused(RubyDebuggerProxy origin) {
    myStoppedProxies.add(origin);
  }

  public void markProxyActive(RubyDebuggerProxy origin) {
    myStoppedProxies.remove(origin);
  }

  /**
   * Drops a proxy whose debuggee ended: it leaves the stopped set and the proxy array, and stops
   * receiving events.
   */
  public void terminateEventSeen(RubyDebuggerProxy origin) {
    markProxyActive(origin);

    myRubyDebuggerProxies = ArrayUtil.remove(myRubyDebuggerProxies, origin);

    origin.removeRubyDebugEventListener(myRubyDebugEventListener);
  }

  @NotNull
  @Override
  public ExecutionConsole createConsole() {
    // Runs the Ruby state's execute with the existing handler to get its console and restart
    // actions. On an ExecutionException, or for other states, it falls back to the default
    // console.
    if (myState instanceof RubyAbstractCommandLineState && myOSProcessHandler != null) {
      DefaultExecutionResult executionResult;
      try {
        executionResult =
          ((RubyAbstractCommandLineState)myState).execute(myEnvironment.getExecutor(), myEnvironment.getRunner(), myOSProcessHandler);
      }
      catch (ExecutionException e) {
        return super.createConsole();
      }

      XDebugSession session = getSession();
      // Restart actions are added only when the session is the platform's XDebugSessionImpl.
      if (session instanceof XDebugSessionImpl) {
        ((XDebugSessionImpl)session).addRestartActions(executionResult.getRestartActions());
      }

      return executionResult.getExecutionConsole();
    }
    else {
      return super.createConsole();
    }
  }

  /**
   * Created by its field initializer before the constructor body runs, so the constructor can rely
   * on it. Its answers come from the greeting text handled in onTextAvailable.
   */
  @NotNull
  final RubyDebuggerFeatureBean myFeatures = new RubyDebuggerFeatureBean();
}
