// Stand-in for the host platform's com.intellij.openapi.fileEditor.FileEditorManager.
package com.intellij.openapi.fileEditor;

public class FileEditorManager {
}
