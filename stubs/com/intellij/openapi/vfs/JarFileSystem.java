// Stand-in for the host platform's com.intellij.openapi.vfs.JarFileSystem.
package com.intellij.openapi.vfs;

public class JarFileSystem {
}
