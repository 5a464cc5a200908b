// Stand-in for the host platform's com.intellij.execution.Platform.
package com.intellij.execution;

import java.io.File;

/** The file and path separators of Windows or Unix. */
public enum Platform {
  WINDOWS('\\', ';'), UNIX('/', ':');

  public final char fileSeparator;
  public final char pathSeparator;

  Platform(char fileSeparator, char pathSeparator) {
    this.fileSeparator = fileSeparator;
    this.pathSeparator = pathSeparator;
  }

  public static Platform current() {
    return File.separatorChar == '\\' ? WINDOWS : UNIX;
  }
}
