// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFile.
package com.intellij.openapi.vfs;

public interface VirtualFile {
}
