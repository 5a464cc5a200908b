// Stand-in for the host platform's com.intellij.openapi.vfs.VFileProperty.
package com.intellij.openapi.vfs;

public enum VFileProperty {
  HIDDEN, SPECIAL, SYMLINK
}
