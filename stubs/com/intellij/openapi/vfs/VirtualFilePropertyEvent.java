// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFilePropertyEvent.
package com.intellij.openapi.vfs;

public class VirtualFilePropertyEvent {
}
