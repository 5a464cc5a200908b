// Stand-in for the host platform's com.intellij.openapi.vfs.VfsUtilCore.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
}
