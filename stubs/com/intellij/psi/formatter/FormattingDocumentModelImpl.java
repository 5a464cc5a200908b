// Stand-in for the host platform's com.intellij.psi.formatter.FormattingDocumentModelImpl.
package com.intellij.psi.formatter;

import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

/** The formatting model's view of a file's document. */
public class FormattingDocumentModelImpl implements FormattingDocumentModel {
  private final Document myDocument;
  private final PsiFile myFile;

  public FormattingDocumentModelImpl(Document document, PsiFile file) {
    myDocument = document;
    myFile = file;
  }

  public static FormattingDocumentModelImpl createOn(PsiFile file) {
    // The stub uses PsiDocumentManager's document even when that is null; the platform builds a
    // document from the file's text instead.
    return new FormattingDocumentModelImpl(PsiDocumentManager.getInstance(file.getProject()).getDocument(file), file);
  }

  @Override
  public int getLineNumber(int offset) {
    return myDocument.getLineNumber(offset);
  }

  @Override
  public int getLineStartOffset(int line) {
    return myDocument.getLineStartOffset(line);
  }

  @Override
  public CharSequence getText(TextRange textRange) {
    return myDocument.getCharsSequence().subSequence(textRange.getStartOffset(), textRange.getEndOffset());
  }

  @Override
  public int getTextLength() {
    return myDocument.getTextLength();
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  public PsiFile getFile() {
    return myFile;
  }
}
