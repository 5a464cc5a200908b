/*
 * Lexes HAML text with a HAMLLexer as the outer lexer and hands code regions to an embedded Ruby
 * lexer set up by the ERB-style base class. HAML layout tokens pass through unchanged. Each INDENT
 * and EOL token that advance passes is recorded as an IndentInfo. start clears these records,
 * restore trims them to before the restored offset, and getState reports the last one.
 * HAMLRubyBuilder reads the records through HAMLRubyLexer to decide where scopes end.
 */
package org.jetbrains.plugins.haml.ruby;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerPosition;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.IndentInfo;
import org.jetbrains.plugins.haml.lexer.HAMLLexer;
import org.jetbrains.plugins.haml.psi.HAMLTokenTypes;
import org.jetbrains.plugins.ruby.erb.lexer.AbstractErbRubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.AbstractRubyLexer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class _HAMLRubyLexer extends AbstractErbRubyLexer {

  /**
   * These outer-lexer tokens are reported as they are instead of the base token, so indentation,
   * line ends, code markers and continuations stay visible to the Ruby parser.
   */
  private static final TokenSet TOKENS = TokenSet.create(HAMLTokenTypes.INDENT,
                                                         HAMLTokenTypes.EOL,
                                                         HAMLTokenTypes.RUBY_CODE_MARKER,
                                                         HAMLTokenTypes.LINE_CONTINUATION);

  public _HAMLRubyLexer(boolean lexForHighlighting, LanguageLevel languageLevel) {
    super(lexForHighlighting, new HAMLLexer(), languageLevel, HAMLTokenTypes.INJECTION_CODE, HAMLTokenTypes.HAML_INJECTION_IN_RUBY);
  }

  @Override
  public IElementType getTokenType() {
    IElementType tokenType = myOtherLexer.getTokenType();

    if (TOKENS.contains(tokenType)) {
      return tokenType;
    }
    return super.getTokenType();
  }

  /**
   * Indent records in the order they were lexed; each holds a width and the offset where it
   * starts.
   */
  private List<IndentInfo> myIndents = new ArrayList<IndentInfo>();

  @Override
  public void advance() {
    IElementType tokenType = myOtherLexer.getTokenType();
    if (tokenType == HAMLTokenTypes.INDENT) {
      int indentStart = myOtherLexer.getTokenStart();
      int indentEnd = myOtherLexer.getTokenEnd();

      // The width is the token length; for example, an INDENT spanning offsets 10 to 14 gives
      // IndentInfo(4, 10).
      myIndents.add(new IndentInfo(indentEnd - indentStart, indentStart));
    }
    /* fictional indent 0 after EOL */
    if (tokenType == HAMLTokenTypes.EOL)
      myIndents.add(new IndentInfo(0, myOtherLexer.getTokenStart()));

    // Recording happens before super.advance, while myOtherLexer still points at the token being
    // passed.
    super.advance();
  }

  @Override
  protected void resetRubyLexer(@NotNull Lexer rubyLexer, @NotNull CharSequence buffer, int startOffset, int endOffset) {
    // Restarts the Ruby lexer on the slice with the default initial state.
    rubyLexer.start(buffer, startOffset, endOffset);
  }


  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);

    // Clearing after super.start drops the records from any earlier buffer.
    myIndents.clear();
  }

  @Override
  protected void setupRubyLexer() {
    // After the base setup creates myRubyLexer, its flex lexer is switched into embedded-filter
    // mode; the casts rely on the delegate being a FlexAdapter that wraps an AbstractRubyLexer.
    super.setupRubyLexer();

    ((AbstractRubyLexer)((FlexAdapter)myRubyLexer.getDelegate()).getFlex()).setEmbeddedFilter(true);
  }

  @Override
  public void restore(@NotNull LexerPosition position) {
    super.restore(position);

    // Keeps only the entries that start strictly before the restored offset, so an INDENT or EOL
    // at exactly that offset is recorded again when advance passes it.
    ArrayList<IndentInfo> newIndents = new ArrayList<IndentInfo>();
    for (IndentInfo indentInfo : myIndents) {
      if (indentInfo.getPosition() < position.getOffset())
        newIndents.add(indentInfo);
    }

    myIndents = newIndents;
  }

  @Override
  public int getState() {
    // When records exist, the latest indent width is the state: after an INDENT of width 4 the
    // state is 4, and after an EOL it drops to 0. With no records, the base state is used.
    return myIndents.isEmpty()? super.getState() : myIndents.get(myIndents.size() - 1).getIndent();
  }

  public int getIndent(int position) {
    return IndentInfo.getIndent(myIndents, position);
  }

  public List<IndentInfo> getIndents() {
    return myIndents;
  }
}
