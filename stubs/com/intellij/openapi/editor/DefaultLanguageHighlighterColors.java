// Stand-in for the host platform's com.intellij.openapi.editor.DefaultLanguageHighlighterColors.
package com.intellij.openapi.editor;

public class DefaultLanguageHighlighterColors {
}
