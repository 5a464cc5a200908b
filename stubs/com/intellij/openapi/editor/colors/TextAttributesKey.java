// Stand-in for the host platform's com.intellij.openapi.editor.colors.TextAttributesKey.
package com.intellij.openapi.editor.colors;

public class TextAttributesKey {
}
