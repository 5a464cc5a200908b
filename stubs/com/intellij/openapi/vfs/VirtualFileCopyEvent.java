// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileCopyEvent.
package com.intellij.openapi.vfs;

public class VirtualFileCopyEvent {
}
