// Stand-in for the host platform's com.intellij.openapi.editor.colors.impl.AbstractColorsScheme.
package com.intellij.openapi.editor.colors.impl;

public class AbstractColorsScheme {
}
