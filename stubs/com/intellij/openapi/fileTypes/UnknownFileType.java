// Stand-in for the host platform's com.intellij.openapi.fileTypes.UnknownFileType.
package com.intellij.openapi.fileTypes;

public class UnknownFileType {
}
