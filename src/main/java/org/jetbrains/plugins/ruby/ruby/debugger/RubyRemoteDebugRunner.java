/*
 * Runs the debug executor against a Ruby process reached over the network instead of one started
 * locally. doExecute saves all documents, calls the runBeforeTask hook, reads the connection
 * settings, optionally starts a RubyProcessDispatcher for multiprocess debugging, and attaches a
 * RubyDebuggerProxy to the remote host and port. Only after that attach succeeds does it open an
 * XDebugger session. The session's starter calls beforeDebuggerConnects and then
 * createRubyDebugProcess, which builds a RubyDebugProcess around a RemotePositionConverter pairing
 * local and remote roots, plus gem mappings when the SDK is a remote one.
 */
package org.jetbrains.plugins.ruby.ruby.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.PathMappingSettings;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.util.Collections;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RemotePositionConverter;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyProgramRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.remote.RubyRemoteDebugConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.remote.RubyRemoteDebugConfigurationParams;
import org.jetbrains.plugins.ruby.support.UIUtil;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyDebugTarget;

/**
 * Subclasses adjust behavior through the protected hooks runBeforeTask,
 * getRemoteDebugConfigurationParams, beforeDebuggerConnects and createRubyDebugProcess; the
 * defaults start nothing and read the parameters straight from the run profile.
 */
public class RubyRemoteDebugRunner extends RubyProgramRunner {
  private final static Logger LOG = Logger.getInstance(RubyRemoteDebugRunner.class);

  @Override
  @NotNull
  public String getRunnerId() {
    return "RubyRemoteDebugRunner";
  }

  @Override
  public boolean preloaderAllowed() {
    return false;
  }

  /**
   * Accepts only the debug executor paired with a RubyRemoteDebugConfiguration profile; any other
   * executor or profile type is declined.
   */
  public boolean canRun(@NotNull final String executorId, @NotNull final RunProfile profile) {
    return DefaultDebugExecutor.EXECUTOR_ID.equals(executorId) &&  profile instanceof RubyRemoteDebugConfiguration;
  }

  protected RunContentDescriptor doExecute(@NotNull final RunProfileState state, @NotNull final ExecutionEnvironment env)
    throws ExecutionException {
    // Unsaved editor changes are written to disk before any connection work begins.
    FileDocumentManager.getInstance().saveAllDocuments();

    // Null by default; a handler returned by a subclass is passed on to the params lookup and to
    // the debug process.
    final ProcessHandler processHandler = runBeforeTask(state, env);

    if (LOG.isDebugEnabled()) {
      LOG.debug("Initializing debugger service");
    }
    final RubyRemoteDebugConfigurationParams params = getRemoteDebugConfigurationParams(env, processHandler);

    final int timeout = RubyDebuggerSettings.getInstance().getState().getTimeout();
    // This registry flag defaults to true when unset, and the same value goes to both the
    // dispatcher and the proxy so they agree on catchpoint removal.
    final boolean supportsCatchpointRemoval = Registry.is("ruby.remote.debugger.supports.catchpoint.removal", true);
    final RubyProcessDispatcher acceptor;
    // The dispatcher exists only in multiprocess mode; otherwise acceptor stays null, which the
    // failure path below and the debug process must tolerate.
    if (RubyDebuggerSettings.getInstance().getState().isMultiprocess()) {
      acceptor = new RubyProcessDispatcher(params.getRemoteHost(), params.getDispatcherPort(), false, supportsCatchpointRemoval, false);
      acceptor.start();
    }
    else {
      acceptor = null;
    }
    // The timeout from debugger settings is also handed to the debug process built later.
    final RubyDebuggerProxy rubyDebuggerProxy = new RubyDebuggerProxy(timeout, false, true, supportsCatchpointRemoval );
    final RubyDebugTarget rubyDebugTarget = new RubyDebugTarget(rubyDebuggerProxy, params.getRemoteHost(), params.getPort());
    try {
      rubyDebuggerProxy.setDebugTarget(rubyDebugTarget);
    } catch (Exception e) {
      LOG.debug( e );
      if (acceptor != null) acceptor.stop();
      throw new ExecutionException( e.getMessage() );
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Debugger service initialized. Starting RubyDebugProcess");
    }

    // The session is opened only after the proxy has its target, so an attach failure ends the
    // launch before any session exists.
    final XDebugSession session = XDebuggerManager.getInstance(env.getProject()).startSession(env, new XDebugProcessStarter() {
      @NotNull
      public XDebugProcess start(@NotNull final XDebugSession session) {
        // The hook runs inside the starter, after the session exists but before the debug process
        // is built.
        beforeDebuggerConnects();

        return
          createRubyDebugProcess(session, state, processHandler, rubyDebuggerProxy, timeout, params, env, acceptor);
      }
    });

    return session.getRunContentDescriptor();
  }

  @NotNull
  protected RubyDebugProcess createRubyDebugProcess(@NotNull final XDebugSession session,
                                                    @NotNull final RunProfileState state,
                                                    @Nullable final ProcessHandler processHandler,
                                                    final RubyDebuggerProxy rubyDebuggerProxy,
                                                    final int timeout,
                                                    final RubyRemoteDebugConfigurationParams params,
                                                    @NotNull final ExecutionEnvironment env,
                                                    final RubyProcessDispatcher acceptor) {

    // Uses the project's Ruby-enabled module and its SDK; gem mappings are taken only when that
    // SDK carries RubyRemoteSdkAdditionalData.
    Module module = RModuleUtil.getInstance().getModuleWithRubySupport(env.getProject());
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    PathMappingSettings gemsMappings = null;
    if (sdk != null && sdk.getSdkAdditionalData() != null && sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData) {
      RubyRemoteSdkAdditionalData additionalData = (RubyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
      gemsMappings = additionalData.getGemsMappings();
    }
    else {
      // When there is no SDK or it is not remote, a warning links to the Ruby project settings,
      // but the launch continues and gemsMappings stays null when passed to the converter.
      NotificationListener listener = new NotificationListener.Adapter() {
        @Override
        public void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
          UIUtil.openRubyProjectSettings(env.getProject());
        }
      };
      Notifications.Bus
        .notify(new Notification("remote.debug", RBundle.message("run.configuration.remote.debug.wrong.sdk.title"),
                                 RBundle.message("run.configuration.remote.debug.wrong.sdk.error"),
                                 NotificationType.WARNING, listener));
    }
    // The converter pairs the configured local root with the remote root; the remaining flags and
    // both empty lists are fixed for every remote session.
    return new RubyDebugProcess(session, state, processHandler, rubyDebuggerProxy, timeout,
                                new RemotePositionConverter(params.getLocalRoot(), params.getRemoteRoot(), gemsMappings),
                                env, acceptor, true, false, false, Collections.emptyList(),
                                Collections.emptyList());
  }

  protected void beforeDebuggerConnects() {
  }

  /**
   * The default runs no pre-launch task and returns null, so the debug process gets no process
   * handler.
   */
  @Nullable
  protected ProcessHandler runBeforeTask(@NotNull final RunProfileState state, @NotNull final ExecutionEnvironment env)
    throws ExecutionException {
    return null;
  }

  protected RubyRemoteDebugConfigurationParams getRemoteDebugConfigurationParams(@NotNull final ExecutionEnvironment env,
                                                                                 @Nullable final ProcessHandler remoteProcessHandler) {
    // The cast relies on the run profile implementing the params type; canRun admits only
    // RubyRemoteDebugConfiguration profiles, and any other type would throw ClassCastException
    // here.
    final RubyRemoteDebugConfigurationParams configuration = (RubyRemoteDebugConfigurationParams)env.getRunProfile();

    return configuration;
  }
}
