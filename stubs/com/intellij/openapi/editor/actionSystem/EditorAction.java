// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.EditorAction.
package com.intellij.openapi.editor.actionSystem;

public class EditorAction {
}
