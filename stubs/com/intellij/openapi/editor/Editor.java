// Stand-in for the host platform's com.intellij.openapi.editor.Editor.
package com.intellij.openapi.editor;

public class Editor {
}
