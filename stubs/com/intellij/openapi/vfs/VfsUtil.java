// Stand-in for the host platform's com.intellij.openapi.vfs.VfsUtil.
package com.intellij.openapi.vfs;

public class VfsUtil {
}
