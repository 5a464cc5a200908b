// Stand-in for the host platform's com.intellij.openapi.editor.markup.RangeHighlighter.
package com.intellij.openapi.editor.markup;

public class RangeHighlighter {
}
