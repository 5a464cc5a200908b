// Stand-in for the host platform's com.intellij.openapi.editor.Caret.
package com.intellij.openapi.editor;

/** A caret: an offset in the document, and a selection. */
public interface Caret {
  Editor getEditor();

  CaretModel getCaretModel();

  int getOffset();

  void moveToOffset(int offset);

  void moveToOffset(int offset, boolean locateBeforeSoftWrap);

  void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean scrollToCaret);

  LogicalPosition getLogicalPosition();

  VisualPosition getVisualPosition();

  boolean hasSelection();

  int getSelectionStart();

  int getSelectionEnd();

  String getSelectedText();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  boolean isValid();
}
