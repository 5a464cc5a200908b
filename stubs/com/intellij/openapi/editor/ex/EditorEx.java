// Stand-in for the host platform's com.intellij.openapi.editor.ex.EditorEx.
package com.intellij.openapi.editor.ex;

public class EditorEx {
}
