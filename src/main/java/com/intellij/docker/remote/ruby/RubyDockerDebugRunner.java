/*
 * Debugs Ruby run configurations whose SDK is Docker or Docker Compose. It first starts the
 * configured process in the container and then attaches the remote debugger to it. runBeforeTask
 * executes the state, stores the process handler in the environment's user data and destroys it
 * when the process terminates. doExecute reads that handler back to tear the process down if the
 * debug launch fails. The debug parameters point at localhost with fixed ports, map the first
 * volume binding's host path to its container path, and wait a fixed delay before connecting.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.ruby.compose.RubyDockerComposeProcessUtil;
import com.intellij.docker.remote.ruby.compose.RubyDockerComposeRunner;
import com.intellij.docker.remote.ruby.compose.RubyDockerComposeUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.util.PathMappingSettings;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyRemoteDebugRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.remote.RubyRemoteDebugConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.remote.RubyRemoteDebugConfigurationParams;

public class RubyDockerDebugRunner extends RubyRemoteDebugRunner {
  @Override
  @NotNull
  public String getRunnerId() {
    return "RubyDockerDebugRunner";
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Only the debug executor with a Ruby run configuration qualifies, and the SDK must then be a
    // Ruby Docker or Docker Compose SDK.
    if (DefaultDebugExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AbstractRubyRunConfiguration) {
      Sdk sdk = ((AbstractRubyRunConfiguration)profile).getSdk();
      return RubyDockerUtil.isRubyDockerSDK(sdk) || RubyDockerComposeUtil.isRubyDockerComposeSDK(sdk);
    }
    return false;
  }

  @Override
  protected RunContentDescriptor doExecute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment env) throws ExecutionException {
    try {
      return super.doExecute(state, env);
    }
    catch (Throwable ex) {
      // The handler exists only if runBeforeTask already stored it. destroyDockerProcess skips a
      // null handler, and the original error is rethrown either way.
      ProcessHandler processHandler = env.getUserData(DOCKER_PROCESS_HANDLER_KEY);
      destroyDockerProcess(processHandler);
      throw ex;
    }
  }

  /**
   * Key under which runBeforeTask stores the started process handler in the execution environment.
   */
  protected static final Key<ProcessHandler> DOCKER_PROCESS_HANDLER_KEY = Key.create("DOCKER_PROCESS_HANDLER");

  /**
   * Delay in milliseconds before the debugger connects.
   */
  public static final int DEBUGGER_START_TIME = 1000;

  /**
   * Pair of dispatcher ports; only the second one, 26168, is used when building the remote debug
   * parameters.
   */
  public static final Pair<Integer, Integer> DEFAULT_DISPATCHER_PORT = Pair.create(26166, 26168);

  public static final int DEFAULT_DEBUG_PORT = 1234;

  private static final Logger LOG = Logger.getInstance(RubyDockerDebugRunner.class);

  private static void destroyDockerProcess(ProcessHandler processHandler) {
    if (processHandler != null) {
      try {
        processHandler.destroyProcess();
      }
      catch (Exception ex) {
        LOG.error(ex);
      }
    }
  }

  @Override
  protected ProcessHandler runBeforeTask(@NotNull RunProfileState state, @NotNull ExecutionEnvironment env) throws ExecutionException {
    ExecutionResult res = state.execute(env.getExecutor(), this);
    ProcessHandler processHandler = res != null ? res.getProcessHandler() : null;
    // A missing execution result and a result without a handler both end in the same
    // ExecutionException.
    if (processHandler == null) throw new ExecutionException(RubyDockerBundle.message("ruby.docker.no.execution.result"));
    // Stored so that doExecute can destroy this process if the debugger launch that follows this
    // step fails.
    env.putUserData(DOCKER_PROCESS_HANDLER_KEY, processHandler);
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        destroyDockerProcess(processHandler);
      }
    });
    return processHandler;
  }

  @Override
  @NotNull
  protected RubyRemoteDebugConfigurationParams getRemoteDebugConfigurationParams(@NotNull ExecutionEnvironment env,
                                                                                 @Nullable ProcessHandler remoteProcessHandler) {
    AbstractRubyRunConfiguration runConfiguration = (AbstractRubyRunConfiguration)env.getRunProfile();
    Project project = env.getProject();
    RubyRemoteDebugConfigurationParams debuggerConfiguration =
      new RubyRemoteDebugConfiguration(project, runConfiguration.getFactory());
    debuggerConfiguration.setRemoteHost("localhost");
    debuggerConfiguration.setPort(DEFAULT_DEBUG_PORT);
    debuggerConfiguration.setDispatcherPort(DEFAULT_DISPATCHER_PORT.second);
    // Determine shared path mappings.
    RubyCommandLine commandLine = Objects.requireNonNull(remoteProcessHandler).getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    PathMappingSettings remotePathMappings = RubyDockerComposeRunner.getCommandLinePathMapping(commandLine);
    DockerContainerSettings containerSettings =
      RubyDockerComposeProcessUtil.getContainerSettings(project, runConfiguration.getModule(), remotePathMappings);
    // Only the first volume binding supplies the local and remote roots, so the container settings
    // must hold at least one binding for get(0) to succeed.
    DockerVolumeBindingImpl volumeBinding = ((DockerVolumeBindingImpl)Objects.requireNonNull(containerSettings).getVolumeBindings().get(0));
    if (LOG.isDebugEnabled())
      LOG.debug(String.format("docker: using mapping '%s' -> '%s'", volumeBinding.getHostPath(), volumeBinding.getContainerPath()));
    debuggerConfiguration.setLocalRoot(volumeBinding.getHostPath());
    debuggerConfiguration.setRemoteRoot(volumeBinding.getContainerPath());
    return debuggerConfiguration;
  }


  @Override
  protected void beforeDebuggerConnects() {
    try {
      // Gives the debugger inside the container DEBUGGER_START_TIME milliseconds to start; an
      // interruption just ends the wait early.
      Thread.sleep(DEBUGGER_START_TIME);
    }
    catch (InterruptedException ignored) {
    }
  }
}
