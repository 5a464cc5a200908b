/*
 * Handles a Ruby process run over SSH and tracks the port forwardings opened on it, so they can be
 * torn down when the process ends. addTunnel opens a tunnel in the given direction and records it
 * in a copy-on-write list. Listeners registered in the constructor call removeTunnels on both the
 * will-terminate and the terminated event. Only remote-to-local tunnels are actively removed. The
 * list is cleared either way, so the later event usually finds nothing left.
 */
package org.jetbrains.plugins.ruby.remote;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.remote.ColoredRemoteProcessHandler;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.net.NetUtils;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandlerEx;

public class RubyRemoteProcessHandler extends ColoredRemoteProcessHandler<SshExecProcess> implements RubyProcessHandlerEx {
  private static final Logger LOG = Logger.getInstance(RubyRemoteProcessHandler.class);

  /**
   * Copy-on-write because tunnels may be added while a termination event drains the list from
   * another thread.
   */
  private final List<PortForwarding> myRegisteredForwardings = Lists.newCopyOnWriteArrayList();

  public RubyRemoteProcessHandler(@NotNull final SshExecProcess process, @NotNull final String commandLine) {
    super(process, commandLine, null);

    addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        removeTunnels(getProcess(), "processTerminated");
      }

      @Override
      public void processWillTerminate(@NotNull ProcessEvent event, boolean willBeDestroyed) {
        removeTunnels(getProcess(), "processWillTerminate");
      }
    });
  }

  /**
   * The list is copied and then cleared, so the two termination events do not remove the same
   * tunnel twice. A failure on one tunnel is logged and the loop still tries the rest.
   * Local-to-remote entries are dropped without any removal call.
   */
  private void removeTunnels(@Nullable final SshExecProcess process, @NotNull final String event) {
    if (process == null) return;

    final List<PortForwarding> forwardings = Lists.newArrayList(myRegisteredForwardings);
    myRegisteredForwardings.clear();
    for (PortForwarding fw : forwardings) {
      if (fw.getDirection() == PortForwarding.Direction.REMOTE_TO_LOCAL) {
        try {
          LOG.info(event + ": removing port forwarding - " + fw);
          process.removeLocalTunnel(fw.getLocalPort());
        }
        catch (RemoteSdkException e) {
          LOG.info("Unable to remove port forwarding", e);
        }
      }
    }
  }

  @Override
  public void addTunnel(@NotNull final PortForwarding portForwarding) throws ExecutionException {
    LOG.info("Adding new tunnel - " + portForwarding);

    // The two tunnel calls take their ports in opposite order: the local tunnel gets the local
    // port first, and the remote tunnel gets the remote port first.
    switch (portForwarding.getDirection()) {
      case REMOTE_TO_LOCAL:
        getProcess().addLocalTunnel(portForwarding.getLocalPort(), portForwarding.getLocalHostName(), portForwarding.getRemotePort());
        break;
      case LOCAL_TO_REMOTE:
        getProcess().addRemoteTunnel(portForwarding.getRemotePort(), portForwarding.getLocalHostName(), portForwarding.getLocalPort());
        break;
      default:
        assert false: "Unexpected port forwarding direction " + portForwarding.getDirection();
    }
    // If the tunnel call throws, this line is never reached, so the forwarding is not recorded and
    // termination will not try to remove it.
    myRegisteredForwardings.add(portForwarding);
  }

  @Override
  public int addTunnelForRemoteServer(int remotePort) throws ExecutionException {
    try {
      final int localPort = NetUtils.findAvailableSocketPort();
      addTunnel(PortForwarding.remoteToLocal("127.0.0.1", remotePort, localPort));
      return localPort;
    }
    catch (IOException e) {
      throw new ExecutionException("Unable to find local free socket.", e);
    }
  }

  @Override
  @Nullable
  public String getCommandLine() {
    return myCommandLine;
  }
}
