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

  /** The command with its local paths turned into the remote machine's paths. */
  public static String[] buildRemoteCommand(AbstractPathMapper pathMapper, List<String> commands) {
    String[] result = new String[commands.size()];
    for (int i = 0; i < result.length; i++) result[i] = pathMapper.convertToRemote(commands.get(i));
    return result;
  }
}
