// Stand-in for the host platform's com.intellij.codeInsight.TailType.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;

/** What follows an inserted completion item: a character put after it, or nothing. */
public abstract class TailType {
  public static final TailType NONE = new TailType() {
    @Override
    public int processTail(Editor editor, int tailOffset) {
      return tailOffset;
    }
  };
  public static final TailType SPACE = new CharTail(' ');
  public static final TailType COMMA = new CharTail(',');
  public static final TailType SEMICOLON = new CharTail(';');
  public static final TailType DOT = new CharTail('.');

  /** Puts the tail after the offset and returns the offset after it. */
  public abstract int processTail(Editor editor, int tailOffset);

  private static final class CharTail extends TailType {
    private final char myChar;

    CharTail(char c) {
      myChar = c;
    }

    @Override
    public int processTail(Editor editor, int tailOffset) {
      CharSequence text = editor.getDocument().getCharsSequence();
      if (tailOffset >= text.length() || text.charAt(tailOffset) != myChar) {
        editor.getDocument().insertString(tailOffset, String.valueOf(myChar));
      }
      editor.getCaretModel().moveToOffset(tailOffset + 1);
      return tailOffset + 1;
    }
  }
}
