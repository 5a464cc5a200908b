// Stand-in for the host platform's com.intellij.formatting.FormattingDocumentModel.
package com.intellij.formatting;

import com.intellij.openapi.editor.Document;

/** The text that a formatting model works on. */
public interface FormattingDocumentModel {
  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  CharSequence getText(com.intellij.openapi.util.TextRange textRange);

  int getTextLength();

  Document getDocument();
}
