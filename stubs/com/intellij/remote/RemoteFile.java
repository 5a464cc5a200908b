// Stand-in for the host platform's com.intellij.remote.RemoteFile.
package com.intellij.remote;

/** A path on a remote machine, joined with the separator of its system. */
public class RemoteFile {
  private final String myPath;
  private final boolean myWin;

  public RemoteFile(String path, boolean isWin) {
    myPath = path;
    myWin = isWin;
  }

  public static RemoteFile createRemoteFile(String parent, String child) {
    return createRemoteFile(parent, child, parent != null && parent.contains("\\") && !parent.contains("/"));
  }

  public static RemoteFile createRemoteFile(String parent, String child, boolean isWin) {
    String separator = isWin ? "\\" : "/";
    if (parent == null || parent.isEmpty()) return new RemoteFile(child, isWin);
    String path = parent.endsWith(separator) ? parent + child : parent + separator + child;
    return new RemoteFile(path, isWin);
  }

  public String getPath() {
    return myPath;
  }

  public boolean isWin() {
    return myWin;
  }

  public String getName() {
    int index = Math.max(myPath.lastIndexOf('/'), myPath.lastIndexOf('\\'));
    return myPath.substring(index + 1);
  }

  @Override
  public String toString() {
    return myPath;
  }
}
