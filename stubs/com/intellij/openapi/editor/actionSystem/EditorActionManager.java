// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.EditorActionManager.
package com.intellij.openapi.editor.actionSystem;

public class EditorActionManager {
}
