// Stand-in for the host platform's com.intellij.openapi.fileTypes.ex.FileTypeManagerEx.
package com.intellij.openapi.fileTypes.ex;

public class FileTypeManagerEx {
}
