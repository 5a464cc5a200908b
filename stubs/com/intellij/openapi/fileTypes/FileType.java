// Stand-in for the host platform's com.intellij.openapi.fileTypes.FileType.
package com.intellij.openapi.fileTypes;

public class FileType {
}
