// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileListener.
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
}
