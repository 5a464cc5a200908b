// Stand-in for the host platform's com.intellij.openapi.vfs.StandardFileSystems.
package com.intellij.openapi.vfs;

public class StandardFileSystems {
  public static final String FILE_PROTOCOL = LocalFileSystem.PROTOCOL;
  public static final String JAR_PROTOCOL = JarFileSystem.PROTOCOL;

  public static LocalFileSystem local() {
    return LocalFileSystem.getInstance();
  }

  public static JarFileSystem jar() {
    return JarFileSystem.getInstance();
  }
}
