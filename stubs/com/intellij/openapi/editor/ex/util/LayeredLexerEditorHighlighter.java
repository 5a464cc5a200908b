// Stand-in for the host platform's com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter.
package com.intellij.openapi.editor.ex.util;

public class LayeredLexerEditorHighlighter {
}
