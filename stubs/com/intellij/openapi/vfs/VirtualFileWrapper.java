// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileWrapper.
package com.intellij.openapi.vfs;

public class VirtualFileWrapper {
}
