// Stand-in for the host platform's com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

/** Decides which lines "move statement up/down" swaps: toMove goes over toMove2. */
public abstract class StatementUpDownMover {
  public static final ExtensionPointName<StatementUpDownMover> STATEMENT_UP_DOWN_MOVER_EP = ExtensionPointName.create("com.intellij.statementUpDownMover");

  /** The lines to move and the lines to move them over; toMove2 null means nothing can move. */
  public static class MoveInfo {
    public LineRange toMove;
    public LineRange toMove2;
    public boolean indentTarget = true;
    public boolean indentSource = true;
    public boolean prohibitMove;
  }

  public abstract boolean checkAvailable(Editor editor, PsiFile file, MoveInfo info, boolean down);

  /** The start offset of the line, or the document's end for a line past the last one. */
  public static int getLineStartSafeOffset(Document document, int line) {
    if (line >= document.getLineCount()) return document.getTextLength();
    return document.getLineStartOffset(line);
  }

  /** The selected lines (a selection that ends at a line start leaves that line out), or the caret's line. */
  public static LineRange getLineRangeFromSelection(Editor editor) {
    Document document = editor.getDocument();
    SelectionModel selection = editor.getSelectionModel();
    if (selection.hasSelection()) {
      int start = selection.getSelectionStart();
      int end = selection.getSelectionEnd();
      int startLine = document.getLineNumber(start);
      int endLine = document.getLineNumber(end);
      if (end > start && document.getLineStartOffset(endLine) == end) endLine--;
      return new LineRange(startLine, endLine + 1);
    }
    int line = document.getLineNumber(editor.getCaretModel().getOffset());
    return new LineRange(line, line + 1);
  }
}
