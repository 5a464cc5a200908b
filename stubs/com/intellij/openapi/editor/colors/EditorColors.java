// Stand-in for the host platform's com.intellij.openapi.editor.colors.EditorColors.
package com.intellij.openapi.editor.colors;

public class EditorColors {
}
