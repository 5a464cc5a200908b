// Stand-in for the host platform's com.intellij.openapi.editor.EditorModificationUtil.
package com.intellij.openapi.editor;

public class EditorModificationUtil {
  public static void deleteSelectedText(Editor editor) {
    SelectionModel selection = editor.getSelectionModel();
    if (!selection.hasSelection()) return;
    int start = selection.getSelectionStart();
    editor.getDocument().deleteString(start, selection.getSelectionEnd());
    selection.removeSelection();
    editor.getCaretModel().moveToOffset(start);
  }

  public static int insertStringAtCaret(Editor editor, String s) {
    return insertStringAtCaret(editor, s, false, true);
  }

  public static int insertStringAtCaret(Editor editor, String s, boolean toProcessOverwriteMode) {
    return insertStringAtCaret(editor, s, toProcessOverwriteMode, true);
  }

  public static int insertStringAtCaret(Editor editor, String s, boolean toProcessOverwriteMode, boolean toMoveCaret) {
    return insertStringAtCaret(editor, s, toProcessOverwriteMode, toMoveCaret, s.length());
  }

  /** Replaces the selection, or inserts at the caret; the caret then moves by caretShift. Gives the insertion offset. */
  public static int insertStringAtCaret(Editor editor, String s, boolean toProcessOverwriteMode, boolean toMoveCaret, int caretShift) {
    // toProcessOverwriteMode is ignored here; the platform overwrites characters in overwrite
    // mode.
    deleteSelectedText(editor);
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, s);
    if (toMoveCaret) editor.getCaretModel().moveToOffset(offset + caretShift);
    return offset;
  }

  public static void moveCaretRelatively(Editor editor, int caretShift) {
    editor.getCaretModel().moveToOffset(editor.getCaretModel().getOffset() + caretShift);
  }

  public static boolean checkModificationAllowed(Editor editor) {
    return !editor.isViewer() && editor.getDocument().isWritable();
  }
}
