// Stand-in for the host platform's com.intellij.openapi.vfs.newvfs.FileAttribute.
package com.intellij.openapi.vfs.newvfs;

public class FileAttribute {
}
