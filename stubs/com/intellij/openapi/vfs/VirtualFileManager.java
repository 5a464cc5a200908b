// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileManager.
package com.intellij.openapi.vfs;

public class VirtualFileManager {
}
