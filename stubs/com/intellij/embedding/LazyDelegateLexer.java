// Stand-in for the host platform's com.intellij.embedding.LazyDelegateLexer.
package com.intellij.embedding;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

/** A lexer that makes the lexer it delegates to only when it is first started. */
public abstract class LazyDelegateLexer extends Lexer {
  private Lexer myDelegate;

  protected abstract Lexer createDelegate();

  protected Lexer getDelegate() {
    if (myDelegate == null) myDelegate = createDelegate();
    return myDelegate;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    getDelegate().start(buffer, startOffset, endOffset, initialState);
  }

  @Override
  public int getState() {
    return getDelegate().getState();
  }

  @Override
  public IElementType getTokenType() {
    return getDelegate().getTokenType();
  }

  @Override
  public int getTokenStart() {
    return getDelegate().getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return getDelegate().getTokenEnd();
  }

  @Override
  public void advance() {
    getDelegate().advance();
  }

  @Override
  public com.intellij.lexer.LexerPosition getCurrentPosition() {
    return getDelegate().getCurrentPosition();
  }

  @Override
  public void restore(com.intellij.lexer.LexerPosition position) {
    getDelegate().restore(position);
  }

  @Override
  public CharSequence getBufferSequence() {
    return getDelegate().getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return getDelegate().getBufferEnd();
  }
}
