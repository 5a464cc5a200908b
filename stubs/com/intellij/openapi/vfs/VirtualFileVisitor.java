// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileVisitor.
package com.intellij.openapi.vfs;

public class VirtualFileVisitor<T> {
}
