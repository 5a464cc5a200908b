// Stand-in for the host platform's com.intellij.codeInsight.editorActions.moveUpDown.LineRange.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

/** Lines from startLine (inclusive) to endLine (exclusive), with the elements they hold when known. */
public class LineRange {
  public final int startLine;
  public final int endLine;
  public PsiElement firstElement;
  public PsiElement lastElement;

  public LineRange(int startLine, int endLine) {
    this.startLine = startLine;
    this.endLine = endLine;
  }

  public LineRange(PsiElement startElement, PsiElement endElement, Document document) {
    this(lineOf(document, startElement, true), lineOf(document, endElement, false) + 1);
    firstElement = startElement;
    lastElement = endElement;
  }

  public LineRange(PsiElement startElement, PsiElement endElement) {
    this(startElement, endElement, document(startElement));
  }

  public LineRange(PsiElement element) {
    this(element, element);
  }

  private static Document document(PsiElement element) {
    return PsiDocumentManager.getInstance(element.getProject()).getDocument(element.getContainingFile());
  }

  private static int lineOf(Document document, PsiElement element, boolean start) {
    int offset = start ? element.getTextRange().getStartOffset() : element.getTextRange().getEndOffset();
    return document.getLineNumber(offset);
  }

  public boolean contains(LineRange range) {
    return startLine <= range.startLine && range.endLine <= endLine;
  }

  @Override
  public String toString() {
    return "[" + startLine + "-" + endLine + ")";
  }
}
