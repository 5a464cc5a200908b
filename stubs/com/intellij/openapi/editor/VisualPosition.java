// Stand-in for the host platform's com.intellij.openapi.editor.VisualPosition.
package com.intellij.openapi.editor;

public class VisualPosition {
}
