// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil.
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.ssh.ConnectionBuilder;

/** Checks remote interpreter connections. */
public final class RemoteSdkSessionUtil {
  private RemoteSdkSessionUtil() {
  }

  /**
   * Checks that a connection can be made. The stand-in host makes no SSH connections, so the
   * check fails.
   */
  public static void checkConnection(ConnectionBuilder connectionBuilder, Project project) {
    throw new IllegalStateException("The stand-in host cannot connect to a remote machine");
  }
}
