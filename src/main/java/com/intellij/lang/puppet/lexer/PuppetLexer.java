/*
 * Each advance call finds one token: it starts where the previous token ended, its first character
 * picks the branch, and that branch scans to the end, which token records. No state survives
 * between tokens, so getState is always 0. Unclosed comments and strings run to the end of the
 * range, and at returns '\0' past myEnd, a character no branch test accepts.
 */
package com.intellij.lang.puppet.lexer;

import com.intellij.lang.puppet.PuppetTokenTypes;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Lexes Puppet code: names, type references, {@code $variables}, strings, numbers, comments,
 * brackets and operators. Each token is found from its start alone, so the lexer restarts anywhere.
 */
public class PuppetLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    // Setting the end to the start offset makes the first advance begin lexing there.
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  private char at(int pos) {
    return pos < myEnd ? myBuffer.charAt(pos) : '\0';
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    int pos = myTokenStart;
    // Past the end the type becomes null; EppLexerAdapter.lexPuppet stops on that.
    if (pos >= myEnd) {
      myTokenType = null;
      return;
    }
    char c = at(pos);
    if (Character.isWhitespace(c)) {
      while (pos < myEnd && Character.isWhitespace(at(pos))) pos++;
      token(TokenType.WHITE_SPACE, pos);
    }
    else if (c == '#') {
      while (pos < myEnd && at(pos) != '\n') pos++;
      token(PuppetTokenTypes.LINE_COMMENT, pos);
    }
    else if (c == '/' && at(pos + 1) == '*') {
      pos += 2;
      while (pos < myEnd && !(at(pos) == '*' && at(pos + 1) == '/')) pos++;
      // For an unclosed comment pos stops at myEnd, and min keeps the end there instead of two
      // characters past it.
      token(PuppetTokenTypes.BLOCK_COMMENT, Math.min(pos + 2, myEnd));
    }
    else if (c == '\'' || c == '"') {
      pos++;
      while (pos < myEnd && at(pos) != c) {
        // A backslash skips the character after it, so an escaped quote does not close the string.
        if (at(pos) == '\\') pos++;
        pos++;
      }
      token(c == '\'' ? PuppetTokenTypes.SINGLE_QUOTED_STRING : PuppetTokenTypes.DOUBLE_QUOTED_STRING, Math.min(pos + 1, myEnd));
    }
    else if (c == '$') {
      pos++;
      while (pos < myEnd && (isNameChar(at(pos)) || at(pos) == ':' && at(pos + 1) == ':')) pos += at(pos) == ':' ? 2 : 1;
      token(PuppetTokenTypes.VARIABLE, pos);
    }
    else if (Character.isDigit(c)) {
      while (pos < myEnd && (Character.isLetterOrDigit(at(pos)) || at(pos) == '.' && Character.isDigit(at(pos + 1)))) pos++;
      token(PuppetTokenTypes.NUMBER, pos);
    }
    else if (isNameChar(c) || c == ':' && at(pos + 1) == ':') {
      // A name is a reference when its first letter, after any leading "::", is uppercase; "::Foo"
      // gives CLASS_REFERENCE.
      boolean reference = Character.isUpperCase(c == ':' ? at(pos + 2) : c);
      // A hyphen joins only non-reference names, and only when a name character follows: "foo-bar"
      // is one NAME, while "Foo-bar" and "foo-" stop at the hyphen.
      while (pos < myEnd && (isNameChar(at(pos)) || at(pos) == '-' && isNameChar(at(pos + 1)) && !reference ||
                             at(pos) == ':' && at(pos + 1) == ':')) {
        pos += at(pos) == ':' ? 2 : 1;
      }
      token(reference ? PuppetTokenTypes.CLASS_REFERENCE : PuppetTokenTypes.NAME, pos);
    }
    else {
      switch (c) {
        case '(': token(PuppetTokenTypes.LPAREN, pos + 1); break;
        case ')': token(PuppetTokenTypes.RPAREN, pos + 1); break;
        case '{': token(PuppetTokenTypes.LBRACE, pos + 1); break;
        case '}': token(PuppetTokenTypes.RBRACE, pos + 1); break;
        case '[': token(PuppetTokenTypes.LBRACK, pos + 1); break;
        case ']': token(PuppetTokenTypes.RBRACK, pos + 1); break;
        case ',': token(PuppetTokenTypes.COMMA, pos + 1); break;
        case ';': token(PuppetTokenTypes.SEMICOLON, pos + 1); break;
        case '|': token(PuppetTokenTypes.PIPE, pos + 1); break;
        case '=':
          // "=>", "==" and "=~" are tested before the plain "=".
          if (at(pos + 1) == '>') token(PuppetTokenTypes.FARROW, pos + 2);
          else if (at(pos + 1) == '=' || at(pos + 1) == '~') token(PuppetTokenTypes.OPERATOR, pos + 2);
          else token(PuppetTokenTypes.EQ, pos + 1);
          break;
        default:
          if ("+-*/%<>!?:.~@&^".indexOf(c) >= 0) {
            pos++;
            while (pos < myEnd && "=<>~-".indexOf(at(pos)) >= 0 && pos - myTokenStart < 3) pos++;
            token(PuppetTokenTypes.OPERATOR, pos);
          }
          else {
            // Any other character becomes a one-character token, so lexing always moves forward.
            token(PuppetTokenTypes.BAD_CHARACTER, pos + 1);
          }
      }
    }
  }

  private void token(IElementType type, int end) {
    myTokenType = type;
    myTokenEnd = end;
  }

  /**
   * Since a digit also counts here, "a1" is one name; a leading digit is caught by the number
   * branch first.
   */
  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
