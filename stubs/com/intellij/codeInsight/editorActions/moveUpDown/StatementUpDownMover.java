// Stand-in for the host platform's com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.codeInsight.HostCalls;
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

  /** The selected lines (a selection that ends at a line start leaves that line out), or the caret's line. */
  public static LineRange getLineRangeFromSelection(Editor editor) {
    Object document = HostCalls.document(editor);
    Object selection = HostCalls.call(editor, "getSelectionModel");
    if (selection != null && Boolean.TRUE.equals(HostCalls.call(selection, "hasSelection"))) {
      int start = (Integer)HostCalls.call(selection, "getSelectionStart");
      int end = (Integer)HostCalls.call(selection, "getSelectionEnd");
      int startLine = (Integer)HostCalls.call(document, "getLineNumber", start);
      int endLine = (Integer)HostCalls.call(document, "getLineNumber", end);
      if (end > start && (Integer)HostCalls.call(document, "getLineStartOffset", endLine) == end) endLine--;
      return new LineRange(startLine, endLine + 1);
    }
    int line = (Integer)HostCalls.call(document, "getLineNumber", HostCalls.caretOffset(editor));
    return new LineRange(line, line + 1);
  }
}
