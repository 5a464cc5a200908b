// Stand-in for the host platform's com.intellij.openapi.editor.highlighter.EditorHighlighter.
package com.intellij.openapi.editor.highlighter;

public class EditorHighlighter {
}
