// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.EditorActionHandler.
package com.intellij.openapi.editor.actionSystem;

public class EditorActionHandler {
}
