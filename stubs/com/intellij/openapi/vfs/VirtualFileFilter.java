// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileFilter.
package com.intellij.openapi.vfs;

public class VirtualFileFilter {
}
