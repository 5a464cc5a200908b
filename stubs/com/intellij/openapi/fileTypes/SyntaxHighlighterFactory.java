// Stand-in for the host platform's com.intellij.openapi.fileTypes.SyntaxHighlighterFactory.
package com.intellij.openapi.fileTypes;

public class SyntaxHighlighterFactory {
}
