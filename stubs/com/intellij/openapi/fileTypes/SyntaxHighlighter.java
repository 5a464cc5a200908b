// Stand-in for the host platform's com.intellij.openapi.fileTypes.SyntaxHighlighter.
package com.intellij.openapi.fileTypes;

public interface SyntaxHighlighter {
}
