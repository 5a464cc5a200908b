// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil. No SSH host is reached: the stand-in host's SSH host is this machine.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.SshTransportException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

/** Checks remote interpreter connections. */
public final class RemoteSdkSessionUtil {
  private RemoteSdkSessionUtil() {
  }

  /**
   * Checks that a connection can be made: the stand-in host connects to this machine only (a loopback address or one of
   * its own), where it runs the commands itself.
   */
  public static void checkConnection(ConnectionBuilder connectionBuilder, Project project) throws SshTransportException {
    String host = connectionBuilder.getCredentials().getHost();
    try {
      InetAddress address = InetAddress.getByName(host);
      if (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null) return;
    }
    catch (IOException e) {
      throw new SshTransportException("Cannot connect to " + host + ": " + e.getMessage(), e);
    }
    throw new SshTransportException("The stand-in host connects to this machine only, not to " + host);
  }
}
