package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * These are port-forwarding hooks for runners whose process may need tunnels to reach a remote
 * port.
 */
public interface RubyProcessHandlerEx {
  /**
   * Adds a new tunnel for port forwarding.
   * @param portForwarding Port forwarding
   * @throws ExecutionException Throws if tunnel creation fails
   */
  void addTunnel(@NotNull PortForwarding portForwarding) throws ExecutionException;

  /**
   * Creates a tunnel for port forwarding. If tunnel is created, returns new port to connect to. Otherwise, returns specified remotePort.
   * @param remotePort Remote port, that is used to bind the tunnel to.
   * @return Either new bound port if a tunnel was created, or remotePort, specified in parameter.
   */
  int addTunnelForRemoteServer(int remotePort) throws ExecutionException;

  /**
   * @return Getting the string representation of this execution thread's command line.
   */
  @Nullable
  String getCommandLine();
}
