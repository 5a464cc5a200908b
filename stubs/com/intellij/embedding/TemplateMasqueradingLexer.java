// Stand-in for the host platform's com.intellij.embedding.TemplateMasqueradingLexer.
package com.intellij.embedding;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

/**
 * The masquerading lexer of code embedded line by line in an indentation-based template: its
 * {@link MyLexer} splits the text into line indents, code start markers, nested template content
 * (lines indented deeper than the code's base indent) and lines of code, which the code's own lexer
 * lexes.
 */
public abstract class TemplateMasqueradingLexer extends MasqueradingLexer {
  /** The marker that starts a line of code ("-" or "=" and its modifiers). */
  public static final IElementType MINUS_TYPE = new IElementType("MINUS", Language.ANY);

  protected TemplateMasqueradingLexer(MyLexer delegate) {
    super(delegate);
  }

  /**
   * The line-splitting lexer. State 0: between tokens of its own; 1: inside a line of code, which the
   * delegate lexes; 3: at the end.
   */
  protected abstract static class MyLexer extends Lexer {
    protected final int myIndent;
    protected final Lexer myDelegate;
    protected CharSequence myBuffer;
    protected int myTokenStart;
    protected int myTokenEnd;
    protected int myEndOffset;
    protected int myState;
    protected IElementType myTokenType;

    protected MyLexer(int indent, Lexer delegate) {
      myIndent = indent;
      myDelegate = delegate;
    }

    protected abstract int getDelegateState(int state);

    protected abstract IElementType getIndentTokenType();

    protected abstract IElementType getEmbeddedContentTokenType();

    protected abstract int getEmbeddedCodeStartMarkerLength();

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
      myBuffer = buffer;
      myEndOffset = endOffset;
      myTokenStart = startOffset;
      myTokenEnd = startOffset;
      myState = 0;
      myTokenType = null;
      advance();
    }

    @Override
    public int getState() {
      return myState;
    }

    @Override
    public IElementType getTokenType() {
      if (myState == 1) return myDelegate.getTokenType();
      if (myState == 3) return null;
      return myTokenType;
    }

    @Override
    public int getTokenStart() {
      return myState == 1 ? myDelegate.getTokenStart() : myTokenStart;
    }

    @Override
    public int getTokenEnd() {
      return myState == 1 ? myDelegate.getTokenEnd() : myTokenEnd;
    }

    /** The place of the current token; restoring it starts lexing again from there. */
    @Override
    public com.intellij.lexer.LexerPosition getCurrentPosition() {
      int offset = getTokenStart();
      int state = myState == 1 ? 0 : myState;
      return new com.intellij.lexer.LexerPosition() {
        @Override
        public int getOffset() {
          return offset;
        }

        @Override
        public int getState() {
          return state;
        }
      };
    }

    @Override
    public void restore(com.intellij.lexer.LexerPosition position) {
      start(myBuffer, position.getOffset(), myEndOffset, position.getState());
    }

    @Override
    public CharSequence getBufferSequence() {
      return myBuffer;
    }

    @Override
    public int getBufferEnd() {
      return myEndOffset;
    }

    /**
     * The end of a region of lines indented deeper than the base indent, searched from the offset:
     * the line break before the first non-blank line that is not indented deeper.
     */
    protected int findEndByIndent(int offset) {
      int i = offset;
      while (i < myEndOffset) {
        if (myBuffer.charAt(i) == '\n') {
          int j = i + 1;
          while (j < myEndOffset && (myBuffer.charAt(j) == ' ' || myBuffer.charAt(j) == '\t')) j++;
          boolean blank = j >= myEndOffset || myBuffer.charAt(j) == '\n' || myBuffer.charAt(j) == '\r';
          if (!blank && j - (i + 1) <= myIndent) return i;
        }
        i++;
      }
      return myEndOffset;
    }
  }
}
