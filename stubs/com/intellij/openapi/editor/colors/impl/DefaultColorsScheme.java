// Stand-in for the host platform's com.intellij.openapi.editor.colors.impl.DefaultColorsScheme.
package com.intellij.openapi.editor.colors.impl;

public class DefaultColorsScheme {
}
