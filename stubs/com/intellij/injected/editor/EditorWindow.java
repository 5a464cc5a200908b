// Stand-in for the host platform's com.intellij.injected.editor.EditorWindow.
package com.intellij.injected.editor;

public class EditorWindow {
}
