// Stand-in for the host platform's com.intellij.lexer.LexerBase.
package com.intellij.lexer;

/**
 * A lexer that saves its place as the current token's start and state, and restores it by restarting there.
 */
public abstract class LexerBase extends Lexer {
  @Override
  public LexerPosition getCurrentPosition() {
    final int offset = getTokenStart();
    final int state = getState();
    return new LexerPosition() {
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
  public void restore(LexerPosition position) {
    start(getBufferSequence(), position.getOffset(), getBufferEnd(), position.getState());
  }
}
