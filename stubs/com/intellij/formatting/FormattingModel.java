// Stand-in for the host platform's com.intellij.formatting.FormattingModel.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

/** The blocks of a file and the text they are over, which the formatter changes. */
public interface FormattingModel {
  Block getRootBlock();

  FormattingDocumentModel getDocumentModel();

  /** Puts the whitespace in place of the range's text and returns the range it now takes. */
  TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace);

  TextRange shiftIndentInsideRange(com.intellij.lang.ASTNode node, TextRange range, int indent);

  void commitChanges();
}
