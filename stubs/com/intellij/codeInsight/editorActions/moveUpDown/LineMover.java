// Stand-in for the host platform's com.intellij.codeInsight.editorActions.moveUpDown.LineMover.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** Moves the selected lines over the line above or below. */
public class LineMover extends StatementUpDownMover {
  @Override
  public boolean checkAvailable(Editor editor, PsiFile file, MoveInfo info, boolean down) {
    LineRange range = getLineRangeFromSelection(editor);
    int lineCount = editor.getDocument().getLineCount();
    if (down ? range.endLine >= lineCount : range.startLine == 0) return false;
    info.toMove = range;
    info.toMove2 = down ? new LineRange(range.endLine, range.endLine + 1) : new LineRange(range.startLine - 1, range.startLine);
    return true;
  }
}
