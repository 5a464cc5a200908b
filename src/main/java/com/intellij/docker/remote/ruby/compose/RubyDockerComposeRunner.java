/*
 * Starts Ruby processes and consoles inside a docker-compose service for a remote Ruby SDK. Each
 * entry point derives compose connection data from the SDK data held in myData, adjusts the
 * command line's environment, and hands the command line plus the SDK's path mappings to
 * RubyDockerComposeProcessUtil. Only the regular process path also attaches the debugger port
 * forwardings to the command line before starting it.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.ruby.RubyDockerRunner;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;

/**
 * This class is responsible for running a ruby process on a docker-compose container.
 */
public class RubyDockerComposeRunner extends RubyDockerRunner {
  /**
   * User-data key under which the regular process path stores the list of port forwardings
   * attached to a RubyCommandLine.
   */
  public static final Key<List<PortForwarding>> ADDITIONAL_PORT_FORWARDING_KEY =
    Key.create("COMMAND_LINE_DATA_KEY");

  /**
   * Protected; instances are created by RubyDockerComposeSdkConfigurator.buildRunner.
   */
  protected RubyDockerComposeRunner(@NotNull RubyRemoteSdkAdditionalData data, @Nullable Module module) {
    super(data, module);
  }

  /**
   * Creates a new ruby process to run a given {@link RubyCommandLine}.
   */
  @NotNull
  @Override
  protected ProcessHandler createProcessHandlerInner(@NotNull RubyCommandLine commandLine,
                                                     @Nullable String runnerId) throws ExecutionException {
    DockerComposeCredentialsHolder credentialsHolder = RubyDockerComposeProcessUtil.getDockerComposeCredentialsHolder(myData);
    RubyDockerComposeProcessConnectionData connectionData =
      new RubyDockerComposeProcessConnectionData(myData, credentialsHolder);
    fixEnvironmentVariables(commandLine);
    // The pair holds two debugger forwardings; both are copied into a fresh list in first, second
    // order.
    Pair<PortForwarding, PortForwarding> debuggerForwardings = getDebuggerForwardings();
    ArrayList<PortForwarding> portForwardings = new ArrayList<>();
    portForwardings.add(debuggerForwardings.getFirst());
    portForwardings.add(debuggerForwardings.getSecond());
    // Stored on the command line itself before the start call, so the forwardings travel with the
    // command line rather than being passed as a separate argument.
    commandLine.putUserData(ADDITIONAL_PORT_FORWARDING_KEY, portForwardings);
    return
      RubyDockerComposeProcessUtil.startDockerComposeProcess(myProject, connectionData, commandLine, myData.getPathMappings());
  }

  /**
   * Same setup as createProcessHandlerInner but for an interactive console, with no port
   * forwarding list attached to the command line.
   */
  @NotNull
  @Override
  protected ProcessHandler createConsoleProcessHandlerInner(@NotNull RubyCommandLine commandLine) throws ExecutionException {
    DockerComposeCredentialsHolder credentialsHolder = RubyDockerComposeProcessUtil.getDockerComposeCredentialsHolder(myData);
    RubyDockerComposeProcessConnectionData connectionData =
      new RubyDockerComposeProcessConnectionData(myData, credentialsHolder);
    fixEnvironmentVariables(commandLine);
    return
      RubyDockerComposeProcessUtil.startDockerComposeConsole(myProject, connectionData, commandLine, myData.getPathMappings());
  }
}
