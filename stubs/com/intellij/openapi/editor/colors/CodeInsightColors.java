// Stand-in for the host platform's com.intellij.openapi.editor.colors.CodeInsightColors.
package com.intellij.openapi.editor.colors;

public class CodeInsightColors {
}
