// Stand-in for the host platform's com.intellij.xdebugger.attach.fs.LazyAttachVirtualFS.
package com.intellij.xdebugger.attach.fs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.attach.LocalAttachHost;
import com.intellij.xdebugger.attach.XAttachHost;

/** The files of attach hosts; only the local host's can be read here. */
public class LazyAttachVirtualFS {
  private static final LazyAttachVirtualFS ourInstance = new LazyAttachVirtualFS();

  public static LazyAttachVirtualFS getInstance() {
    return ourInstance;
  }

  /**
   * Null for any other host here; the platform's reads that host's files.
   */
  public VirtualFile findFileByPath(String path, XAttachHost host) {
    return host == null || host instanceof LocalAttachHost ? LocalFileSystem.getInstance().findFileByPath(path) : null;
  }
}
