// Stand-in for the host platform's com.intellij.openapi.fileTypes.SyntaxHighlighterBase.
package com.intellij.openapi.fileTypes;

public class SyntaxHighlighterBase {
}
