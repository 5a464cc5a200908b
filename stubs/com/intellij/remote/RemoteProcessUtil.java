// Stand-in for the host platform's com.intellij.remote.RemoteProcessUtil.
package com.intellij.remote;

import com.intellij.util.AbstractPathMapper;

import java.util.List;

/** Command lines for remote processes. */
public final class RemoteProcessUtil {
  private RemoteProcessUtil() {
  }

  /** A Windows path in the remote (forward slash) style. */
  public static String toRemoteFileSystemStyle(String path) {
    return path == null ? null : path.replace('\\', '/');
  }

  /**
   * The command for the remote machine. The path mapper (of the host's util part) has no conversion here
   * yet, so the arguments go as they are: the paths must already be the remote machine's.
   */
  public static String[] buildRemoteCommand(AbstractPathMapper pathMapper, List<String> commands) {
    return commands.toArray(new String[0]);
  }
}
