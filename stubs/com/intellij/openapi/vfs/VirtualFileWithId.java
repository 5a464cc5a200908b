// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileWithId.
package com.intellij.openapi.vfs;

public class VirtualFileWithId {
}
