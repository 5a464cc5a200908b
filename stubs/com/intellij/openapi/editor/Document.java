// Stand-in for the host platform's com.intellij.openapi.editor.Document.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

/** A text being edited, with its line offsets. */
public interface Document extends UserDataHolder {
  String getText();

  default String getText(TextRange range) {
    return range.substring(getText());
  }

  CharSequence getCharsSequence();

  default CharSequence getImmutableCharSequence() {
    return getText();
  }

  int getTextLength();

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  void insertString(int offset, CharSequence s);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence s);

  void setText(CharSequence text);

  boolean isWritable();

  void setReadOnly(boolean isReadOnly);

  long getModificationStamp();

  default boolean isLineModified(int line) {
    return false;
  }
}
