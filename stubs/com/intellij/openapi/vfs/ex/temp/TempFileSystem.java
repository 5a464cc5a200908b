// Stand-in for the host platform's com.intellij.openapi.vfs.ex.temp.TempFileSystem.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/** Scratch files: a path here names a file under a folder in the system's temporary directory. */
public class TempFileSystem extends LocalFileSystem {
  public static final String PROTOCOL = "temp";
  private static final TempFileSystem ourInstance = new TempFileSystem();
  /**
   * Kept on disk here; the platform keeps these files in memory.
   */
  private final File myRoot = new File(System.getProperty("java.io.tmpdir"), "standin-temp-fs");

  public static TempFileSystem getInstance() {
    return ourInstance;
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    if (path == null) return null;
    myRoot.mkdirs();
    String rootPath = myRoot.getAbsolutePath().replace('\\', '/');
    String p = path.replace('\\', '/');
    return super.findFileByPath(p.startsWith(rootPath) ? p : rootPath + (p.startsWith("/") ? p : "/" + p));
  }
}
