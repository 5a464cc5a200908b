// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileMoveEvent.
package com.intellij.openapi.vfs;

public class VirtualFileMoveEvent {
}
