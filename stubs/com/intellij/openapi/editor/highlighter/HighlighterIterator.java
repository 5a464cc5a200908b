// Stand-in for the host platform's com.intellij.openapi.editor.highlighter.HighlighterIterator.
package com.intellij.openapi.editor.highlighter;

public class HighlighterIterator {
}
