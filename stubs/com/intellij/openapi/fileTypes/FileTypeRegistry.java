// Stand-in for the host platform's com.intellij.openapi.fileTypes.FileTypeRegistry.
package com.intellij.openapi.fileTypes;

public class FileTypeRegistry {
}
