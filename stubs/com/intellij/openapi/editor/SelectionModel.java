// Stand-in for the host platform's com.intellij.openapi.editor.SelectionModel.
package com.intellij.openapi.editor;

/** The selection of the editor's caret. */
public interface SelectionModel {
  Editor getEditor();

  default Caret caret() {
    return getEditor().getCaretModel().getPrimaryCaret();
  }

  default int getSelectionStart() {
    return caret().getSelectionStart();
  }

  default int getSelectionEnd() {
    return caret().getSelectionEnd();
  }

  default String getSelectedText() {
    return caret().getSelectedText();
  }

  /**
   * allCarets is ignored: only the primary caret's selection is read.
   */
  default String getSelectedText(boolean allCarets) {
    return getSelectedText();
  }

  default boolean hasSelection() {
    return caret().hasSelection();
  }

  default boolean hasSelection(boolean anyCaret) {
    return hasSelection();
  }

  default void setSelection(int startOffset, int endOffset) {
    caret().setSelection(startOffset, endOffset);
  }

  default void removeSelection() {
    caret().removeSelection();
  }

  default void removeSelection(boolean allCarets) {
    removeSelection();
  }

  default void selectLineAtCaret() {
    Document document = getEditor().getDocument();
    int line = document.getLineNumber(caret().getOffset());
    int end = line + 1 < document.getLineCount() ? document.getLineStartOffset(line + 1) : document.getTextLength();
    setSelection(document.getLineStartOffset(line), end);
  }

  /**
   * honorCamelWordsSettings is ignored; words are runs of Java identifier characters.
   */
  default void selectWordAtCaret(boolean honorCamelWordsSettings) {
    CharSequence text = getEditor().getDocument().getCharsSequence();
    int start = caret().getOffset();
    int end = start;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
    setSelection(start, end);
  }
}
