// Stand-in for the host platform's com.intellij.psi.impl.cache.impl.BaseFilterLexer.
package com.intellij.psi.impl.cache.impl;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A lexer that, as it goes, gives the words of some tokens to an occurrence consumer. */
public abstract class BaseFilterLexer extends Lexer {
  private static final Pattern WORD = Pattern.compile("[\\p{L}_$][\\p{L}\\p{N}_$]*");
  private static final Pattern TODO = Pattern.compile("\\b(TODO|FIXME)\\b");

  protected final Lexer myDelegate;
  private final OccurrenceConsumer myOccurrenceConsumer;

  protected BaseFilterLexer(Lexer originalLexer, OccurrenceConsumer occurrenceConsumer) {
    myDelegate = originalLexer;
    myOccurrenceConsumer = occurrenceConsumer;
  }

  /** Gives the words of the current token. */
  protected final void scanWordsInToken(int occurrenceMask, boolean mayHaveFileRefs, boolean mayHaveEscapes) {
    // mayHaveFileRefs and mayHaveEscapes are ignored in this stub; the platform's lexer uses them
    // to treat file references and escapes within the token.
    CharSequence buffer = myDelegate.getBufferSequence();
    Matcher matcher = WORD.matcher(buffer).region(myDelegate.getTokenStart(), myDelegate.getTokenEnd());
    while (matcher.find()) {
      myOccurrenceConsumer.addOccurrence(buffer, matcher.start(), matcher.end(), occurrenceMask);
    }
  }

  /** Counts the to-do items in the current token. */
  protected final void advanceTodoItemCountsInToken() {
    CharSequence buffer = myDelegate.getBufferSequence();
    Matcher matcher = TODO.matcher(buffer).region(myDelegate.getTokenStart(), myDelegate.getTokenEnd());
    while (matcher.find()) myOccurrenceConsumer.incTodoOccurrence();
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
