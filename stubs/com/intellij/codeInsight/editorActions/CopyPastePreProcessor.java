// Stand-in for the host platform's com.intellij.codeInsight.editorActions.CopyPastePreProcessor.
package com.intellij.codeInsight.editorActions;

public interface CopyPastePreProcessor {
}
