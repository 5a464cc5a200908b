// Stand-in for the host platform's com.intellij.openapi.fileTypes.FileTypeManager.
package com.intellij.openapi.fileTypes;

public class FileTypeManager {
}
