// Stand-in for the host platform's com.intellij.openapi.fileTypes.EditorHighlighterProvider.
package com.intellij.openapi.fileTypes;

public interface EditorHighlighterProvider {
}
