/*
 * Lexes ERB text by driving an outer lexer, myOtherLexer, that splits the text into its own
 * tokens. Each outer token equal to myRubyInjectionToken is re-lexed by a RubyLexer over a buffer
 * holding just that token's text. Because that buffer starts at 0, Ruby offsets are shifted by the
 * outer token's start. advance walks the Ruby tokens first and moves the outer lexer only when
 * they run out. setupRubyLexer must run after every outer move so the Ruby lexer always matches
 * the current outer token.
 */
package org.jetbrains.plugins.ruby.erb.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerPosition;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class AbstractErbRubyLexer extends Lexer {

  protected final Lexer myOtherLexer;
  protected final RubyLexer myRubyLexer;
  protected final IElementType myRubyInjectionToken;
  protected final IElementType myOuterLanguageToken;
  /**
   * Stays null until the first injection token is reached, and stays set to myRubyLexer after
   * that, except while restore rebuilds it.
   */
  private Lexer myCurrentRubyLexer = null;
  /**
   * In highlighting mode non-Ruby outer tokens keep their own types; otherwise all of them
   * collapse into myOuterLanguageToken.
   */
  private final boolean myInHighlightingMode;

  public AbstractErbRubyLexer(final boolean hightlighting,
                              final Lexer otherLexer,
                              final LanguageLevel languageLevel,
                              final IElementType rubyInjectionToken,
                              final IElementType outerLanguageTokent) {
    myInHighlightingMode = hightlighting;
    myOtherLexer = otherLexer;
    myRubyInjectionToken = rubyInjectionToken;
    myOuterLanguageToken = outerLanguageTokent;
    myRubyLexer = new RubyLexer(languageLevel, false);
  }

  public void start(@NotNull final CharSequence buffer, final int startOffset, final int endOffset, final int initialState) {
    myOtherLexer.start(buffer, startOffset, endOffset, initialState);
    // Prepares the Ruby lexer in case the very first outer token is already an injection.
    setupRubyLexer();
  }

  @NotNull
  public CharSequence getBufferSequence() {
    return myOtherLexer.getBufferSequence();
  }

  public int getState() {
    // Only the outer lexer's state is reported; the Ruby lexer's state lives in the saved Position
    // instead.
    return myOtherLexer.getState();
  }

  public IElementType getTokenType() {
    final IElementType otherLanguageTokenType = myOtherLexer.getTokenType();
    if (otherLanguageTokenType == null) return null;

    if (otherLanguageTokenType instanceof RubyElementType) {
      return otherLanguageTokenType;
    }
    else if (otherLanguageTokenType == myRubyInjectionToken) {
      // setupRubyLexer has already run for this outer token, so myCurrentRubyLexer is set here.
      return myCurrentRubyLexer.getTokenType();
    }
    else {
      return !myInHighlightingMode ? myOuterLanguageToken : otherLanguageTokenType;
    }
  }

  public int getTokenStart() {
    final IElementType otherLanguageTokenType = myOtherLexer.getTokenType();
    if (myCurrentRubyLexer != null) {
      if (otherLanguageTokenType instanceof RubyElementType) {
        return myOtherLexer.getTokenStart();
      }
      else if (otherLanguageTokenType == myRubyInjectionToken) {
        // The Ruby lexer's offsets are relative to the injected text, so the outer token start is
        // added to them.
        return myOtherLexer.getTokenStart() + myCurrentRubyLexer.getTokenStart();
      }
    }
    return myOtherLexer.getTokenStart();
  }

  public int getTokenEnd() {
    final IElementType otherLanguageTokenType = myOtherLexer.getTokenType();
    if (otherLanguageTokenType instanceof RubyElementType) {
      // Ruby tokens from the outer lexer are not re-lexed, so the outer offsets apply.
      return myOtherLexer.getTokenEnd();
    }
    else if (otherLanguageTokenType == myRubyInjectionToken) {
      // For an injection spanning 10..25, a Ruby token at 3..7 of its buffer reports 13..17.
      return myOtherLexer.getTokenStart() + myCurrentRubyLexer.getTokenEnd();
    }
    return myOtherLexer.getTokenEnd();
  }

  public void advance() {
    final IElementType otherLanguageTokenType = myOtherLexer.getTokenType();
    // Inside an injection only the Ruby lexer moves until its token type becomes null; only then
    // does the outer lexer step on.
    if ((otherLanguageTokenType == myRubyInjectionToken)) {
      myCurrentRubyLexer.advance();
      if (myCurrentRubyLexer.getTokenType() != null) {
        return;
      }
    }

    myOtherLexer.advance();
    setupRubyLexer();
  }

  /**
   * Receives the Ruby lexer, the injected text as a standalone buffer, and the range 0 to its
   * length; it must leave the lexer started on that buffer.
   */
  protected abstract void resetRubyLexer(@NotNull final Lexer rubyLexer,
                                         @NotNull final CharSequence buffer,
                                         final int startOffset,
                                         final int endOffset);

  protected void setupRubyLexer() {
    final IElementType tokenType = myOtherLexer.getTokenType();
    // Any other token leaves myCurrentRubyLexer unchanged, which is why getTokenType and
    // getTokenEnd check the outer type first.
    if (tokenType != myRubyInjectionToken) {
      return;
    }
    myCurrentRubyLexer = myRubyLexer;
    int startOffset = 0;
    int endOffset = myOtherLexer.getTokenEnd() - myOtherLexer.getTokenStart();
    final CharSequence buffer =
      myOtherLexer.getBufferSequence().subSequence(myOtherLexer.getTokenStart(), myOtherLexer.getTokenEnd());

    resetRubyLexer(myCurrentRubyLexer, buffer, startOffset, endOffset);
  }

  /**
   * Snapshot pairing the outer position with the Ruby position, which is null before any
   * injection, plus the outer state.
   */
  private static class Position implements LexerPosition {
    private final LexerPosition myRubyPosition;
    private final LexerPosition myOtherLanguagePosition;
    private final int myState;

    Position(final LexerPosition rubyPosition, final LexerPosition otherLanguagePosition, final int state) {
      myRubyPosition = rubyPosition;
      myOtherLanguagePosition = otherLanguagePosition;
      myState = state;
    }

    public int getOffset() {
      int otherLanguageOffset = myOtherLanguagePosition != null ? myOtherLanguagePosition.getOffset() : 0;
      int rubyOffset = myRubyPosition == null ? 0 : myRubyPosition.getOffset();

      // A missing position counts as 0, and the larger offset is reported.
      return Math.max(otherLanguageOffset, rubyOffset);
    }

    public LexerPosition getRubyPosition() {
      return myRubyPosition;
    }

    public LexerPosition getOtherLanguagePosition() {
      return myOtherLanguagePosition;
    }

    public int getState() {
      return myState;
    }
  }

  @NotNull
  public LexerPosition getCurrentPosition() {
    return new Position(myCurrentRubyLexer != null ? myCurrentRubyLexer.getCurrentPosition() : null,
                        myOtherLexer.getCurrentPosition(),
                        getState());
  }

  public void restore(@NotNull final LexerPosition position) {
    final Position pos = (Position)position;
    myOtherLexer.restore(pos.getOtherLanguagePosition());
    final LexerPosition rubyPosition = pos.getRubyPosition();
    // The Ruby lexer is rebuilt from the restored outer token, then the saved Ruby position is
    // reused only when it lies within that Ruby buffer.
    myCurrentRubyLexer = null;
    setupRubyLexer();
    if (rubyPosition != null && myCurrentRubyLexer != null && rubyPosition.getOffset() < myCurrentRubyLexer.getBufferEnd()) {
      myCurrentRubyLexer.restore(rubyPosition);
    }
  }

  public int getBufferEnd() {
    // The end of the whole ERB buffer, unlike the Ruby lexer's end, which is only the length of
    // one injection.
    return myOtherLexer.getBufferEnd();
  }
}
