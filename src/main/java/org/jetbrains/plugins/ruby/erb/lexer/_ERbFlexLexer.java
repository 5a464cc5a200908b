package org.jetbrains.plugins.ruby.erb.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;

import java.io.Reader;

import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

/**
 * Scanner for ERB templates: template text, {@code <% %>} scriptlets, {@code <%= %>} and
 * {@code <%== %>} expressions, {@code <%# %>} comments and the {@code -} trim marks.
 * {@code <%%} and {@code %%>} stand for literal text.
 */
class _ERbFlexLexer implements FlexLexer {
  static final int YYINITIAL = 0;
  /** After a scriptlet start: Ruby code up to {@code %>}. */
  static final int IN_SCRIPTLET = 1;
  /** After an expression start: Ruby code up to {@code %>}. */
  static final int IN_EXPRESSION = 2;
  static final int IN_COMMENT = 3;
  /** Right after the code of a tag: the trim mark and the tag end. */
  static final int SCRIPTLET_END = 4;
  static final int EXPRESSION_END = 5;
  static final int COMMENT_END = 6;

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;

  _ERbFlexLexer(Reader in) {
  }

  @Override
  public void yybegin(int state) {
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
  public void reset(CharSequence buffer, int start, int end, int initialState) {
    myBuffer = buffer;
    // Start and end both sit at start, so the first advance() begins its token there.
    myTokenStart = myTokenEnd = start;
    myEnd = end;
    myState = initialState;
  }

  @Override
  public IElementType advance() {
    myTokenStart = myTokenEnd;
    // Returning null tells the caller the range is used up.
    if (myTokenStart >= myEnd) return null;
    int pos = myTokenStart;
    switch (myState) {
      case YYINITIAL: {
        // "<%%" is a literal, not a tag start.
        if (startsWith(pos, "<%") && !startsWith(pos, "<%%")) {
          // The longer starts are tested first; otherwise "<%==" would be read as "<%=" followed
          // by "=" as Ruby code.
          if (startsWith(pos, "<%#")) return token(pos + 3, ERbTokenTypes.ERB_COMMENT_START, IN_COMMENT);
          if (startsWith(pos, "<%==")) return token(pos + 4, ERbTokenTypes.ERB_RAW_EXPRESSION_START, IN_EXPRESSION);
          if (startsWith(pos, "<%=")) return token(pos + 3, ERbTokenTypes.ERB_EXPRESSION_START, IN_EXPRESSION);
          // Only "<%" is taken here; the "-" is left for IN_SCRIPTLET to return as OMIT_NEW_LINE.
          if (startsWith(pos, "<%-")) return token(pos + 2, ERbTokenTypes.ERB_SCRIPTLET_START, IN_SCRIPTLET);
          return token(pos + 2, ERbTokenTypes.ERB_SCRIPTLET_START, IN_SCRIPTLET);
        }
        if (startsWith(pos, "<%%")) pos += 3;
        // Text runs up to the next real tag start, keeping escapes: "a<%%b<%c" yields the text
        // "a<%%b", then a scriptlet start.
        while (pos < myEnd && !(startsWith(pos, "<%") && !startsWith(pos, "<%%"))) {
          pos += startsWith(pos, "<%%") ? 3 : 1;
        }
        return token(Math.min(pos, myEnd), ERbTokenTypes.TEMPLATE_CHARACTERS_IN_RHTML, YYINITIAL);
      }
      case IN_SCRIPTLET:
      case IN_EXPRESSION: {
        int endState = myState == IN_SCRIPTLET ? SCRIPTLET_END : EXPRESSION_END;
        // the trim mark of "<%-" directly after the tag start
        if (pos > 0 && myBuffer.charAt(pos - 1) == '%' && startsWith(pos, "-") && !startsWith(pos, "-%>")) {
          // The state stays the same, so the next call reads the Ruby code after the dash.
          return token(pos + 1, ERbTokenTypes.OMIT_NEW_LINE, myState);
        }
        // Only a "-" right after "<%" counts as a trim mark here. In "<%-%>" the dash belongs to
        // the closing "-%>" instead.
        int close = findTagEnd(pos);
        // Tokens must not be empty. With no code, as in "<%=%>", this goes straight to the end
        // state; that state never recurses, so the recursion is one level deep.
        if (close == pos) {
          yybegin(endState);
          return advance();
        }
        return token(close, ERbTokenTypes.RUBY_CODE_CHARACTERS, endState);
      }
      case IN_COMMENT: {
        int close = findTagEnd(pos);
        if (close == pos) {
          yybegin(COMMENT_END);
          return advance();
        }
        return token(close, ERbTokenTypes.ERB_COMMENT_CHARACTERS, COMMENT_END);
      }
      default: {
        // Only the "-" is returned and the state is kept, so the next call finds "%>".
        if (startsWith(pos, "-%>")) return token(pos + 1, ERbTokenTypes.OMIT_NEW_LINE, myState);
        if (startsWith(pos, "%>")) {
          IElementType end = myState == EXPRESSION_END ? ERbTokenTypes.ERB_EXPRESSION_END
                             : myState == COMMENT_END ? ERbTokenTypes.ERB_COMMENT_END
                             : ERbTokenTypes.ERB_SCRIPTLET_END;
          return token(pos + 2, end, YYINITIAL);
        }
        // an unclosed tag at the end of the text
        return token(myEnd, ERbTokenTypes.FLEX_ERROR, YYINITIAL);
      }
    }
  }

  /** Where the code of a tag stops: before its {@code -%>} or {@code %>}, or at the end of the text. */
  private int findTagEnd(int pos) {
    while (pos < myEnd) {
      // "%%>" inside a tag is an escaped literal and is skipped whole, so "a %%> b %>" ends at the
      // last "%>".
      if (startsWith(pos, "%%>")) {
        pos += 3;
        continue;
      }
      // Stopping before "-%>" keeps the trim mark out of the code token.
      if (startsWith(pos, "-%>") || startsWith(pos, "%>")) return pos;
      pos++;
    }
    return myEnd;
  }

  private boolean startsWith(int pos, String s) {
    // A match that would run past myEnd fails here instead of reading beyond the lexed range.
    if (pos + s.length() > myEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (myBuffer.charAt(pos + i) != s.charAt(i)) return false;
    }
    return true;
  }

  /**
   * Every token sets its end and the next state together; advance() starts the next token at this
   * end.
   */
  private IElementType token(int end, IElementType type, int nextState) {
    myTokenEnd = end;
    myState = nextState;
    return type;
  }
}
