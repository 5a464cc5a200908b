// Stand-in for the host platform's com.intellij.openapi.vfs.newvfs.NewVirtualFileSystem.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFileSystem;

public abstract class NewVirtualFileSystem extends VirtualFileSystem {
}
