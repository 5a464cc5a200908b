// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileWithId.
package com.intellij.openapi.vfs;

/** A file with a number that stays the same for its path while the host runs. */
public interface VirtualFileWithId {
  int getId();
}
