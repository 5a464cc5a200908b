// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpLexer.
package org.intellij.lang.regexp;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import java.util.EnumSet;

/**
 * Splits a regular expression into tokens: characters, escapes, character classes, groups
 * (with their "(?" prefixes), quantifiers, alternation, boundaries and, where the dialect nests
 * them, nested classes. The state is the nesting depth of character classes.
 */
public class RegExpLexer extends LexerBase {
  private final EnumSet<RegExpCapability> myCapabilities;
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myClassDepth;
  private IElementType myTokenType;

  public RegExpLexer(EnumSet<RegExpCapability> capabilities) {
    myCapabilities = capabilities;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    myClassDepth = initialState;
    advance();
  }

  @Override
  public int getState() {
    return myClassDepth;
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

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) {
      myTokenType = null;
      return;
    }
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    if (c == '\\') {
      i = Math.min(i + 2, myEnd);
      char escaped = i - 1 < myEnd ? myBuffer.charAt(i - 1) : c;
      if ("dDwWsSh".indexOf(escaped) >= 0 && (escaped != 'h' || myCapabilities.contains(RegExpCapability.ALLOW_HEX_DIGIT_CLASS))) {
        myTokenType = RegExpTT.CHAR_CLASS;
      }
      else if ("bBAzZGK".indexOf(escaped) >= 0 && myClassDepth == 0) {
        myTokenType = RegExpTT.BOUNDARY;
      }
      else {
        // Every other escape, back-references and Unicode or hex escapes included, is one
        // ESC_CHARACTER token here, where the RegExp plug-in's lexer gives such escapes token
        // types of their own.
        myTokenType = RegExpTT.ESC_CHARACTER;
      }
    }
    else if (myClassDepth > 0) {
      i++;
      if (c == ']' && i - 1 > myTokenStart - 1) {
        myClassDepth--;
        myTokenType = RegExpTT.CLASS_END;
      }
      else if (c == '[' && myCapabilities.contains(RegExpCapability.POSIX_BRACKET_EXPRESSIONS) && i < myEnd && myBuffer.charAt(i) == ':') {
        int close = indexOf(":]", i);
        i = close < 0 ? myEnd : close + 2;
        myTokenType = RegExpTT.CHAR_CLASS;
      }
      else if (c == '[' && myCapabilities.contains(RegExpCapability.NESTED_CHARACTER_CLASSES)) {
        myClassDepth++;
        myTokenType = RegExpTT.CLASS_BEGIN;
      }
      else {
        myTokenType = RegExpTT.CHARACTER;
      }
    }
    else if (c == '[') {
      i++;
      if (i < myEnd && myBuffer.charAt(i) == '^') i++;
      if (i < myEnd && myBuffer.charAt(i) == ']') {
        // A "]" right after the opening bracket is a character of the class.
        myTokenEnd = i;
        myClassDepth++;
        myTokenType = RegExpTT.CLASS_BEGIN;
        return;
      }
      myClassDepth++;
      myTokenType = RegExpTT.CLASS_BEGIN;
    }
    else if (c == '(') {
      i++;
      if (i < myEnd && myBuffer.charAt(i) == '?') {
        i++;
        if (i < myEnd && myBuffer.charAt(i) == '#') {
          int close = indexOf(")", i);
          i = close < 0 ? myEnd : close + 1;
          myTokenEnd = i;
          myTokenType = RegExpTT.COMMENT;
          return;
        }
        if (i < myEnd && "<'P".indexOf(myBuffer.charAt(i)) >= 0) {
          char quote = myBuffer.charAt(i);
          int close = quote == '\'' ? indexOf("'", i + 1) : indexOf(">", i + 1);
          boolean lookbehind = quote == '<' && i + 1 < myEnd && "=!".indexOf(myBuffer.charAt(i + 1)) >= 0;
          i = lookbehind ? i + 2 : close < 0 ? myEnd : close + 1;
        }
        else {
          while (i < myEnd && ":=!>-imsxu".indexOf(myBuffer.charAt(i)) >= 0) {
            boolean stop = ":=!>".indexOf(myBuffer.charAt(i)) >= 0;
            i++;
            if (stop) break;
          }
        }
      }
      myTokenType = RegExpTT.GROUP_BEGIN;
    }
    else if (c == ')') {
      i++;
      myTokenType = RegExpTT.GROUP_END;
    }
    else if (c == '|') {
      i++;
      myTokenType = RegExpTT.UNION;
    }
    else if (c == '*' || c == '+' || c == '?') {
      i++;
      if (i < myEnd && (myBuffer.charAt(i) == '?' || myBuffer.charAt(i) == '+')) i++;
      // A quantifier and its lazy or possessive suffix make one QUANTIFIER token here, where the
      // plug-in's lexer splits them into tokens such as STAR, PLUS, QUEST, braces, numbers and
      // commas.
      myTokenType = RegExpTT.QUANTIFIER;
    }
    else if (c == '{' && quantifierEnd(i) > 0) {
      i = quantifierEnd(i);
      if (i < myEnd && (myBuffer.charAt(i) == '?' || myBuffer.charAt(i) == '+')) i++;
      myTokenType = RegExpTT.QUANTIFIER;
    }
    else if (c == '^' || c == '$') {
      i++;
      myTokenType = RegExpTT.BOUNDARY;
    }
    else if (c == '.') {
      i++;
      myTokenType = RegExpTT.DOT;
    }
    else {
      i += Character.charCount(Character.codePointAt(myBuffer, i));
      myTokenType = RegExpTT.CHARACTER;
    }
    myTokenEnd = Math.min(i, myEnd);
  }

  /** The end of a "{n}", "{n,}", "{n,m}" (or, where allowed, "{,m}") quantifier at i, or -1. */
  private int quantifierEnd(int i) {
    int close = indexOf("}", i);
    if (close < 0) return -1;
    String body = myBuffer.subSequence(i + 1, close).toString();
    boolean ok = body.matches("\\d+(,\\d*)?") ||
                 (myCapabilities.contains(RegExpCapability.OMIT_NUMBERS_IN_QUANTIFIERS) && body.matches(",\\d+"));
    return ok ? close + 1 : -1;
  }

  private int indexOf(String text, int from) {
    for (int i = from; i + text.length() <= myEnd; i++) {
      if (myBuffer.subSequence(i, i + text.length()).toString().equals(text)) return i;
    }
    return -1;
  }
}
