// Stand-in for the host platform's com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** Gives the wider ranges that "extend selection" steps through at an element. */
public abstract class ExtendWordSelectionHandlerBase {
  public abstract boolean canSelect(PsiElement e);

  /** The element's own range by default. */
  public List<TextRange> select(PsiElement e, CharSequence editorText, int cursorOffset, Editor editor) {
    List<TextRange> result = new ArrayList<>();
    result.add(e.getTextRange());
    return result;
  }

  /** The range, and the range grown to whole lines when only white space lies around it on its lines. */
  public static List<TextRange> expandToWholeLine(CharSequence text, TextRange range) {
    List<TextRange> result = new ArrayList<>();
    int start = range.getStartOffset();
    int end = range.getEndOffset();
    result.add(range);
    int lineStart = start;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') {
      if (!Character.isWhitespace(text.charAt(lineStart - 1))) return result;
      lineStart--;
    }
    int lineEnd = end;
    while (lineEnd < text.length() && text.charAt(lineEnd) != '\n') {
      if (!Character.isWhitespace(text.charAt(lineEnd))) return result;
      lineEnd++;
    }
    if (lineEnd < text.length()) lineEnd++;
    if (lineStart != start || lineEnd != end) result.add(new TextRange(lineStart, lineEnd));
    return result;
  }
}
