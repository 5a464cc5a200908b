// Stand-in for the host platform's com.intellij.openapi.vfs.newvfs.NewVirtualFileSystem.
package com.intellij.openapi.vfs.newvfs;

public class NewVirtualFileSystem {
}
