// Stand-in for the host platform's com.intellij.openapi.editor.colors.ColorKey.
package com.intellij.openapi.editor.colors;

public class ColorKey {
}
