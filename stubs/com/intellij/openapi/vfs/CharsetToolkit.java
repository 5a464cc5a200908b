// Stand-in for the host platform's com.intellij.openapi.vfs.CharsetToolkit.
package com.intellij.openapi.vfs;

public class CharsetToolkit {
}
