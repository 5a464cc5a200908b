/*
 * Splits Ruby code embedded in Slim into tokens and presents them to the Ruby parser as plain
 * Ruby. MySlimRubyLexer walks the text line by line. Indentation becomes WHITESPACE,
 * deeper-indented lines become one embedded Slim token, and leading code markers become
 * MINUS_TYPE. The rest of each logical line goes to the Ruby delegate lexer. The masquerade
 * methods then show WHITESPACE as a Ruby newline and embedded Slim as a semicolon, and give
 * markers no token at all.
 */
package org.jetbrains.plugins.slim;

import com.intellij.embedding.EmbeddingUtil;
import com.intellij.embedding.TemplateMasqueradingLexer;
import com.intellij.lang.ASTNode;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.slim.psi.EmbeddedSlimElementType;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;

public class RubySlimLexer extends TemplateMasqueradingLexer {

  /**
   * Matches a leading "-", or "=" optionally followed by "=" or "'", then an optional "<" and ">".
   * Group 1 is the marker, so "==> x" gives length 3.
   */
  private static final Pattern CODE_START_MARKER_PREFIX = Pattern.compile("((-)|(=[=']?<?>?)).*", Pattern.DOTALL);

  public RubySlimLexer(Lexer rubyLexer) {
    super(new MySlimRubyLexer(0, rubyLexer));
  }

  public RubySlimLexer(final ASTNode node) {
    // Built from a node, the base indent comes from the node's position; the other constructor
    // uses indent 0.
    super(new MySlimRubyLexer(EmbeddingUtil.calcBaseIndent(node), new RubyLexer(LanguageLevel.DEFAULT)));
  }

  @Override
  @Nullable
  public IElementType getMasqueTokenType() {
    IElementType type = getTokenType();
    if (type == MINUS_TYPE) return null;
    if (type == SlimTokenTypes.WHITESPACE) return RubyTokenTypes.tEOL;
    if (type == EmbeddedSlimElementType.INSTANCE) return RubyTokenTypes.tSEMICOLON;
    return type;
  }

  @Override
  @Nullable
  public String getMasqueTokenText() {
    IElementType type = getTokenType();
    if (type == MINUS_TYPE) return null;
    if (type == SlimTokenTypes.WHITESPACE) return "\n";
    if (type == EmbeddedSlimElementType.INSTANCE) return ";";
    return myDelegate.getTokenText();
  }

  private static class MySlimRubyLexer extends MyLexer {
    MySlimRubyLexer(int indent, Lexer delegateLexer) {
      super(indent, delegateLexer);
    }

    @Override
    protected int getDelegateState(final int state) {
      // Each Ruby line restarts the delegate in state 0, whatever state the previous line ended
      // in.
      return 0;
    }

    @Override
    protected IElementType getIndentTokenType() {
      return SlimTokenTypes.WHITESPACE;
    }

    protected IElementType getEmbeddedContentTokenType() {
      return EmbeddedSlimElementType.INSTANCE;
    }

    protected int getEmbeddedCodeStartMarkerLength() {
      // The window from the token start is as long as the pattern's own text, 20 characters,
      // clipped at the buffer end.
      int prefixLength = Math.min(myBuffer.length(), myTokenStart + CODE_START_MARKER_PREFIX.pattern().length());
      String prefix = myBuffer.subSequence(myTokenStart, prefixLength).toString();
      Matcher m = CODE_START_MARKER_PREFIX.matcher(prefix);
      if (m.matches()) {
        return m.group(1).length();
      }
      return 0;
    }

    private static boolean isWhitespace(char c) {
      return c == ' ' || c == '\t';
    }

    private boolean isIndentBeforeEmbeddedCode() {
      // True only for a token that starts right after a newline, has at least one space or tab,
      // doesn't reach the buffer end, and is indented deeper than the base indent. With a base
      // indent of 2, four leading spaces qualify.
      if (myTokenStart > 0 && myBuffer.charAt(myTokenStart - 1) == '\n') {
        int i = myTokenStart;
        while (i < myBuffer.length() && isWhitespace(myBuffer.charAt(i))) i++;

        if (i > myTokenStart && i < myBuffer.length()) {
          int indent = i - myTokenStart;
          if (indent > myIndent) {
            return true;
          }
        }
      }
      return false;
    }

    @Override
    public void advance() {
      // state 1: inside the delegate lexer
      if (myState == 1) {
        myDelegate.advance();
        if (myDelegate.getTokenType() == null) {
          // switch back from the delegate lexer _after_ return null
          myState = 0;
          // The next token starts at the end of the delegate's range, which is the end of the Ruby
          // line, and the recursive call lexes that token at once.
          myTokenEnd = myDelegate.getBufferEnd();
          advance();
        }
        return;
      }

      // we are not in the middle of the delegate lexing.
      // But we still have to check if we've reached the end too.
      if (myTokenEnd == myEndOffset) {
        myState = 3;
        return;
      }

      myTokenStart = myTokenEnd;

      if (isIndentBeforeEmbeddedCode()) {
        myTokenType = getEmbeddedContentTokenType();
        // The embedded Slim token runs to where findEndByIndent, searching from one past its
        // start, says the deeper indentation ends.
        myTokenEnd = findEndByIndent(myTokenStart + 1);
      }
      else if (StringUtil.isWhiteSpace(myBuffer.charAt(myTokenStart))) {
        // if this is the indentation whitespace at the line start, process whitespace characters till the first non-whitespace
        myTokenType = getIndentTokenType();
        myTokenEnd = findNonWhitespace(myTokenStart);
      }
      else {
        int embeddedCodeStartMarkerLength = getEmbeddedCodeStartMarkerLength();
        if (embeddedCodeStartMarkerLength > 0) {
          myTokenType = MINUS_TYPE;
          myTokenEnd = myTokenStart + embeddedCodeStartMarkerLength;
        }
        else {
          final int eol = findEolForRubyCode(myTokenStart);

          myTokenEnd = eol;

          // The delegate sees only this logical line, up to findEolForRubyCode's end. State 1
          // routes later advance calls to it.
          myDelegate.start(myBuffer, myTokenStart, eol, getDelegateState(myDelegate.getState()));

          myState = 1;
        }
      }
    }

    /**
     * Skips all whitespace, newlines included, then backs up to just after the last newline
     * skipped. The token thus covers blank lines but leaves the last line's indentation for
     * isIndentBeforeEmbeddedCode to see: for "\n\n  x" from 0 it returns 2.
     */
    protected int findNonWhitespace(int offset) {
      int initialOffset = offset;
      while (offset < myEndOffset && StringUtil.isWhiteSpace(myBuffer.charAt(offset))) {
        offset++;
      }
      if (offset < myEndOffset) {
        int i = offset - 1;
        while (i >= initialOffset && myBuffer.charAt(i) != '\n') {
          i--;
        }
        if (i >= initialOffset) {
          offset = i + 1;
        }
      }
      return offset;
    }

    /**
     * Returns the first newline not preceded by a backslash and not after a trailing comma. For "f
     * a,\n  b\n" that is the second newline; with none, it returns the end offset.
     */
    protected int findEolForRubyCode(int offset) {
      while (offset < myEndOffset) {
        if (myBuffer.charAt(offset) == '\n' && offset > 0 && myBuffer.charAt(offset - 1) != '\\') {
          int i = offset - 1;
          while (i >= 0 && StringUtil.isWhiteSpace(myBuffer.charAt(i))) {
            i--;
          }
          if (myBuffer.charAt(i) != ',') {
            return offset;
          }
        }
        offset++;
      }
      return offset;
    }
  }
}
