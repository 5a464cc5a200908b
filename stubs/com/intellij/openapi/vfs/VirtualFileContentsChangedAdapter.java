// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileContentsChangedAdapter.
package com.intellij.openapi.vfs;

public class VirtualFileContentsChangedAdapter {
}
