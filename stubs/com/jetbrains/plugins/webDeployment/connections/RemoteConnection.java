// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.connections.RemoteConnection.
package com.jetbrains.plugins.webDeployment.connections;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.VFS;

/** An open connection to a deployment target, whose files are found by URI or path. */
public class RemoteConnection {
  private final String myRootUri;

  /** A connection under the given root URI, such as "sftp://user@host" or "file://". */
  public RemoteConnection(String rootUri) {
    myRootUri = rootUri;
  }

  public FileObject findFile(String path) throws FileSystemException {
    FileSystemManager manager = VFS.getManager();
    return manager.resolveFile(myRootUri + path);
  }
}
