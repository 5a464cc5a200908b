// Stand-in for the host platform's com.intellij.openapi.editor.colors.EditorColorsManager.
package com.intellij.openapi.editor.colors;

public class EditorColorsManager {
}
