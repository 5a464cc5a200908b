// Stand-in for the host platform's com.intellij.util.DocumentUtil.
package com.intellij.util;

import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;

public class DocumentUtil {
  public static int getLineStartOffset(int offset, Document document) {
    // Clamps an out-of-range offset, unlike the platform, which returns it unchanged.
    if (offset <= 0 || document.getTextLength() == 0) return 0;
    return document.getLineStartOffset(document.getLineNumber(Math.min(offset, document.getTextLength())));
  }

  public static int getLineEndOffset(int offset, Document document) {
    // Clamps an offset past the end, where the platform returns it unchanged.
    if (document.getTextLength() == 0) return 0;
    return document.getLineEndOffset(document.getLineNumber(Math.min(offset, document.getTextLength())));
  }

  public static TextRange getLineTextRange(Document document, int line) {
    return TextRange.create(document.getLineStartOffset(line), document.getLineEndOffset(line));
  }

  /** The spaces and tabs that start the line holding the offset. */
  public static CharSequence getIndent(Document document, int offset) {
    int start = getLineStartOffset(offset, document);
    CharSequence text = document.getCharsSequence();
    int end = start;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.subSequence(start, end);
  }

  public static void writeInRunUndoTransparentAction(Runnable runnable) {
    CommandProcessor.getInstance().runUndoTransparentAction(
      () -> com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(runnable));
  }
}
