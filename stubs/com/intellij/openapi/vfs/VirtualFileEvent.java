// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileEvent.
package com.intellij.openapi.vfs;

public class VirtualFileEvent {
}
