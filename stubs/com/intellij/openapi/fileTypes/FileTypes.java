// Stand-in for the host platform's com.intellij.openapi.fileTypes.FileTypes.
package com.intellij.openapi.fileTypes;

public class FileTypes {
}
