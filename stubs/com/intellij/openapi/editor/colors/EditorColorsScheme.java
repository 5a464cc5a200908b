// Stand-in for the host platform's com.intellij.openapi.editor.colors.EditorColorsScheme.
package com.intellij.openapi.editor.colors;

public class EditorColorsScheme {
}
