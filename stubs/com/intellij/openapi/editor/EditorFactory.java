// Stand-in for the host platform's com.intellij.openapi.editor.EditorFactory.
package com.intellij.openapi.editor;

public class EditorFactory {
}
