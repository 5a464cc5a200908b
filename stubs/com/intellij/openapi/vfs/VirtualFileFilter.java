// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileFilter.
package com.intellij.openapi.vfs;

@FunctionalInterface
public interface VirtualFileFilter {
  VirtualFileFilter ALL = file -> true;
  VirtualFileFilter NONE = file -> false;

  boolean accept(VirtualFile file);
}
