// Stand-in for the host platform's com.intellij.openapi.vfs.ex.temp.TempFileSystem.
package com.intellij.openapi.vfs.ex.temp;

public class TempFileSystem {
}
