// Stand-in for the host platform's com.intellij.embedding.MasqueradingLexer.
package com.intellij.embedding;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

/**
 * A lexer whose tokens the parser sees under other types and texts (the "masque"); the tree keeps
 * the real tokens. A null masque type hides a token from the parser.
 */
public abstract class MasqueradingLexer extends Lexer {
  protected final Lexer myDelegate;

  protected MasqueradingLexer(Lexer delegate) {
    myDelegate = delegate;
  }

  public abstract IElementType getMasqueTokenType();

  public abstract String getMasqueTokenText();

  public Lexer getDelegate() {
    return myDelegate;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myDelegate.start(buffer, startOffset, endOffset, initialState);
  }

  @Override
  public int getState() {
    return myDelegate.getState();
  }

  @Override
  public IElementType getTokenType() {
    return myDelegate.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myDelegate.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return myDelegate.getTokenEnd();
  }

  @Override
  public void advance() {
    myDelegate.advance();
  }

  @Override
  public com.intellij.lexer.LexerPosition getCurrentPosition() {
    return myDelegate.getCurrentPosition();
  }

  @Override
  public void restore(com.intellij.lexer.LexerPosition position) {
    myDelegate.restore(position);
  }

  @Override
  public CharSequence getBufferSequence() {
    return myDelegate.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myDelegate.getBufferEnd();
  }
}
