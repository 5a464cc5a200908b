// Stand-in for the host platform's com.intellij.openapi.fileEditor.FileDocumentManager.
package com.intellij.openapi.fileEditor;

public class FileDocumentManager {
}
