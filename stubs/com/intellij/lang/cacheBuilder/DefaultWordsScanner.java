// Stand-in for the host platform's com.intellij.lang.cacheBuilder.DefaultWordsScanner.
package com.intellij.lang.cacheBuilder;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Processor;

/** Runs a lexer over the text: identifiers are words of code; comments and literals are split into their words. */
public class DefaultWordsScanner implements WordsScanner {
  private final Lexer myLexer;
  private final TokenSet myIdentifiers;
  private final TokenSet myComments;
  private final TokenSet myLiterals;

  /**
   * This stub lacks the platform scanner's extra token sets (code tokens to skip, tokens processed
   * as whole words) and its option for file references in literals.
   */
  public DefaultWordsScanner(Lexer lexer, TokenSet identifierTokenSet, TokenSet commentTokenSet, TokenSet literalTokenSet) {
    myLexer = lexer;
    myIdentifiers = identifierTokenSet;
    myComments = commentTokenSet;
    myLiterals = literalTokenSet;
  }

  @Override
  public void processWords(CharSequence fileText, Processor<? super WordOccurrence> processor) {
    myLexer.start(fileText);
    IElementType type;
    while ((type = myLexer.getTokenType()) != null) {
      int start = myLexer.getTokenStart();
      int end = myLexer.getTokenEnd();
      boolean go = true;
      if (myIdentifiers.contains(type)) {
        go = processor.process(new WordOccurrence(fileText, start, end, WordOccurrence.Kind.CODE));
      }
      else if (myComments.contains(type)) {
        go = splitWords(fileText, start, end, WordOccurrence.Kind.COMMENTS, processor);
      }
      else if (myLiterals.contains(type)) {
        go = splitWords(fileText, start, end, WordOccurrence.Kind.LITERALS, processor);
      }
      if (!go) return;
      myLexer.advance();
    }
  }

  /** Hands each run of letters, digits and underscores in the range to the processor. */
  protected static boolean splitWords(CharSequence text, int start, int end, WordOccurrence.Kind kind,
                                      Processor<? super WordOccurrence> processor) {
    int i = start;
    while (i < end) {
      while (i < end && !isWordChar(text.charAt(i))) i++;
      int wordStart = i;
      while (i < end && isWordChar(text.charAt(i))) i++;
      if (i > wordStart && !processor.process(new WordOccurrence(text, wordStart, i, kind))) return false;
    }
    return true;
  }

  private static boolean isWordChar(char c) {
    return Character.isJavaIdentifierPart(c) && c != '$';
  }
}
