// Stand-in for the host platform's com.intellij.codeInsight.editorActions.fillParagraph.ParagraphFillHandler.
package com.intellij.codeInsight.editorActions.fillParagraph;

public class ParagraphFillHandler {
}
