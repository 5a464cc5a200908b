/*
 * Splits a .rbenv-gemsets file into runs of white space and words, giving each word its token type
 * from its first character.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.io.Reader;

/**
 * Lexer of .rbenv-gemsets files: words separated by white space. A word starting with '.' names a
 * project-local gemset folder, one starting with '-' is an option (such as -global), any other is
 * a gemset name.
 */
class _RbenvGemsetLexer implements FlexLexer {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;

  _RbenvGemsetLexer(final Reader reader) {
  }

  @Override
  public void yybegin(final int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public void reset(final CharSequence buffer, final int start, final int end, final int initialState) {
    myBuffer = buffer;
    myTokenStart = start;
    myTokenEnd = start;
    myEnd = end;
    myState = initialState;
  }

  @Override
  public IElementType advance() {
    myTokenStart = myTokenEnd;
    // When the range is used up, null is returned, which tells the FlexLexer caller the input has
    // ended. The state set by reset or yybegin is only stored and handed back, never used to
    // choose tokens.
    if (myTokenStart >= myEnd) return null;
    int i = myTokenStart;
    // A run of white space, newlines included, becomes one WHITE_SPACE token. Anything else reads
    // up to the next white space, so "  .app -global" gives WHITE_SPACE [0,2), DOT_IDENTIFIER
    // [2,6), WHITE_SPACE [6,7) and MINUS_IDENTIFIER [7,14).
    if (Character.isWhitespace(myBuffer.charAt(i))) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      myTokenEnd = i;
      return TokenType.WHITE_SPACE;
    }
    while (i < myEnd && !Character.isWhitespace(myBuffer.charAt(i))) i++;
    myTokenEnd = i;
    final char first = myBuffer.charAt(myTokenStart);
    if (first == '.') return RbenvGemsetTokenTypes.DOT_IDENTIFIER;
    if (first == '-') return RbenvGemsetTokenTypes.MINUS_IDENTIFIER;
    return RbenvGemsetTokenTypes.IDENTIFIER;
  }
}
