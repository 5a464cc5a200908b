// Stand-in for the host platform's com.intellij.lexer.MergingLexerAdapterBase.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

/**
 * Joins runs of the delegate's tokens into one token, as the merge function says. A token that the
 * merge function does not advance over stays a token of its own.
 */
public abstract class MergingLexerAdapterBase extends DelegateLexer {
  private IElementType myTokenType;
  private int myTokenStart;
  private int myState;
  private LexerPosition myPosition;

  public MergingLexerAdapterBase(Lexer original) {
    super(original);
  }

  public abstract MergeFunction getMergeFunction();

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
    myPosition = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myTokenType == null ? myTokenStart : myDelegate.getTokenType() == null ? myDelegate.getBufferEnd() : myDelegate.getTokenStart();
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
    myPosition = null;
  }

  @Override
  public LexerPosition getCurrentPosition() {
    locateToken();
    return myPosition;
  }

  @Override
  public void restore(LexerPosition position) {
    myDelegate.restore(position);
    myTokenType = null;
    myPosition = null;
  }

  private void locateToken() {
    if (myPosition != null) return;
    myPosition = myDelegate.getCurrentPosition();
    IElementType type = myDelegate.getTokenType();
    myTokenStart = myDelegate.getTokenStart();
    myState = myDelegate.getState();
    if (type == null) {
      myTokenType = null;
      return;
    }
    // Here the merge function is called with the delegate still on the first token; the platform's
    // adapter advances past that token first, so a custom function there sees the token after it.
    myTokenType = getMergeFunction().merge(type, myDelegate);
    if (myDelegate.getTokenStart() == myTokenStart && myDelegate.getTokenType() == type) {
      myDelegate.advance();
    }
  }
}
