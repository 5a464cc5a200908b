/*
 * Starts Ruby processes and consoles inside Docker for a remote SDK. Both start methods derive
 * credentials from the SDK data, combine them with that data into connection data, strip
 * environment variables, and delegate to RubyDockerProcessUtil with the SDK's path mappings.
 * createCommandLine attaches the execution context's path mappings to the command line under a
 * private key, and getCommandLinePathMapping reads them back. getDebuggerForwardings pairs the
 * fixed debug and dispatcher ports from RubyDockerDebugRunner.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.util.PathMappingSettings;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteRunner;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;

public class RubyDockerRunner extends RubyRemoteRunner {
  /**
   * Private key, so only createCommandLine stores a value and outside code reads it through
   * getCommandLinePathMapping.
   */
  private static final Key<PathMappingSettings> PATH_MAPPING_SETTINGS_KEY = new Key<>("PATH_MAPPING_SETTINGS_KEY");

  protected RubyDockerRunner(@NotNull RubyRemoteSdkAdditionalData data
    , @Nullable Module module) {
    super(data, module);
  }

  @NotNull
  @Override
  protected ProcessHandler createProcessHandlerInner(@NotNull RubyCommandLine commandLine, @Nullable String runnerId) throws ExecutionException {
    DockerCredentialsHolder credentialsHolder = DockerProcessUtil.getDockerCredentialsHolder(myData);
    RubyDockerProcessConnectionData connectionData = new RubyDockerProcessConnectionData(myData, credentialsHolder);
    // Cleaned before launch so PATH and the variables DockerProcessUtil rejects are not passed
    // into the container.
    fixEnvironmentVariables(commandLine);
    // Uses the SDK's path mappings, not the ones stored on the command line under the key.
    return RubyDockerProcessUtil.startDockerProcess(myProject, connectionData, commandLine, myData.getPathMappings());
  }

  @NotNull
  @Override
  protected ProcessHandler createConsoleProcessHandlerInner(@NotNull RubyCommandLine commandLine) throws ExecutionException {
    DockerCredentialsHolder credentialsHolder = DockerProcessUtil.getDockerCredentialsHolder(myData);
    RubyDockerProcessConnectionData connectionData = new RubyDockerProcessConnectionData(myData, credentialsHolder);
    fixEnvironmentVariables(commandLine);
    // Same preparation as createProcessHandlerInner; only the final start call differs.
    return RubyDockerProcessUtil.startDockerConsole(myProject, connectionData, commandLine, myData.getPathMappings());
  }

  @NotNull
  @Override
  public RubyCommandLine createCommandLine(@NotNull RubyRunnerExecutionContext context) {
    RubyCommandLine res = super.createCommandLine(context);
    // Stored on the command line itself, so the mappings travel with it to whoever later receives
    // it.
    res.putUserData(PATH_MAPPING_SETTINGS_KEY, context.getPathMappings());
    return res;
  }

  @NotNull
  @Override
  public Pair<PortForwarding, PortForwarding> getDebuggerForwardings() {
    // The debug port is forwarded from remote to local with the same number on both sides; the
    // dispatcher pair goes from local port first to remote port second.
    return Pair.create(
      PortForwarding.remoteToLocal("localhost", RubyDockerDebugRunner.DEFAULT_DEBUG_PORT, RubyDockerDebugRunner.DEFAULT_DEBUG_PORT),
      PortForwarding.localToRemote("localhost",
                                   RubyDockerDebugRunner.DEFAULT_DISPATCHER_PORT.first,
                                   RubyDockerDebugRunner.DEFAULT_DISPATCHER_PORT.second));
  }

  /**
   * Removes PATH first, then whatever DockerProcessUtil.removeIncorrectVariables drops; both start
   * methods call this before launching.
   */
  protected static void fixEnvironmentVariables(@NotNull RubyCommandLine commandLine) {
    Map<String, String> environmentVariables = commandLine.getEnvironment();
    environmentVariables.remove("PATH");
    DockerProcessUtil.removeIncorrectVariables(environmentVariables);
  }

  @Nullable
  public static PathMappingSettings getCommandLinePathMapping(@Nullable RubyCommandLine commandLine) {
    // Null when the command line is null or when nothing was stored under the key.
    return commandLine != null ? commandLine.getUserData(PATH_MAPPING_SETTINGS_KEY) : null;
  }
}
