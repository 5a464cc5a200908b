// Stand-in for the host platform's com.intellij.openapi.fileEditor.FileEditor.
package com.intellij.openapi.fileEditor;

public class FileEditor {
}
