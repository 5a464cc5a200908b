// Stand-in for the host platform's com.intellij.openapi.vfs.newvfs.RefreshQueue.
package com.intellij.openapi.vfs.newvfs;

public class RefreshQueue {
}
