// Stand-in for the host platform's com.intellij.openapi.vfs.LocalFileSystem.
package com.intellij.openapi.vfs;

public class LocalFileSystem {
  public static class WatchRequest {
  }
}
