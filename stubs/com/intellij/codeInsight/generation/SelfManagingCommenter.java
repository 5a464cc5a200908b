// Stand-in for the host platform's com.intellij.codeInsight.generation.SelfManagingCommenter.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

/** A commenter that comments and uncomments lines and blocks by itself. */
public interface SelfManagingCommenter<T extends CommenterDataHolder> {
  T createLineCommentingState(int startLine, int endLine, Document document, PsiFile file);

  T createBlockCommentingState(int selectionStart, int selectionEnd, Document document, PsiFile file);

  void commentLine(int line, int offset, Document document, T data);

  void uncommentLine(int line, int offset, Document document, T data);

  boolean isLineCommented(int line, int offset, Document document, T data);

  String getCommentPrefix(int line, Document document, T data);

  TextRange getBlockCommentRange(int selectionStart, int selectionEnd, Document document, T data);

  String getBlockCommentPrefix(int selectionStart, Document document, T data);

  String getBlockCommentSuffix(int selectionEnd, Document document, T data);

  void uncommentBlockComment(int startOffset, int endOffset, Document document, T data);

  TextRange insertBlockComment(int startOffset, int endOffset, Document document, T data);
}
