// Stand-in for the host platform's com.intellij.execution.configurations.PathEnvironmentVariableUtil.
package com.intellij.execution.configurations;

import java.io.File;

/** Finds executables on the PATH. */
public final class PathEnvironmentVariableUtil {
  private PathEnvironmentVariableUtil() {
  }

  public static File findInPath(String fileBaseName) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String dir : path.split(File.pathSeparator)) {
      if (dir.isEmpty()) continue;
      File file = new File(dir, fileBaseName);
      if (file.isFile() && file.canExecute()) return file;
    }
    return null;
  }
}
