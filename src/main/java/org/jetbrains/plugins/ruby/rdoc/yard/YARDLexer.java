/*
 * Splits YARD comment text into tokens on demand. start() sets the buffer and reads the first
 * token; getTokenType and getTokenText then describe that token, advance moves on, and a null type
 * marks the end. A small state machine, set by the last tag, decides whether the following words
 * are names, types, option keys, method arguments or plain message text. A line end always returns
 * it to TEXT and clears the bracket depth, so a tag's context never reaches the next line.
 */
package org.jetbrains.plugins.ruby.rdoc.yard;

import java.util.HashMap;
import java.util.Map;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;

/**
 * Splits the text of a YARD comment (without the leading sharps) into tokens for {@link YARDParser}: the tags
 * ("@param", "@!method", ...), the names and types that follow a tag ("name [Array<String>, nil]"), method argument
 * lists of directives, the words of descriptions, blanks and line ends.
 */
public class YARDLexer {
  /**
   * Keyed by each tag token type's toString(), with three spellings added for ATTR. locateToken
   * looks up "@" or "@!" together with the word that follows.
   */
  private static final Map<String, IElementType> TAGS = new HashMap<>();

  static {
    for (IElementType tag : new IElementType[]{
      RDocTokenTypes.ABSTRACT, RDocTokenTypes.API, RDocTokenTypes.AUTHOR, RDocTokenTypes.DEPRECATED, RDocTokenTypes.EXAMPLE,
      RDocTokenTypes.NOTE, RDocTokenTypes.OPTION, RDocTokenTypes.OVERLOAD, RDocTokenTypes.PARAM, RDocTokenTypes.PRIVATE,
      RDocTokenTypes.RAISE, RDocTokenTypes.RETURN, RDocTokenTypes.SEE, RDocTokenTypes.SINCE, RDocTokenTypes.TODO,
      RDocTokenTypes.VERSION, RDocTokenTypes.YIELD, RDocTokenTypes.YIELD_PARAM, RDocTokenTypes.YIELD_RETURN, RDocTokenTypes.TYPE_TAG,
      RDocTokenTypes.ATTRIBUTE_DIRECTIVE, RDocTokenTypes.ENDGROUP_DIRECTIVE, RDocTokenTypes.GROUP_DIRECTIVE,
      RDocTokenTypes.MACRO_DIRECTIVE, RDocTokenTypes.METHOD_DIRECTIVE, RDocTokenTypes.PARSE_DIRECTIVE, RDocTokenTypes.SCOPE_DIRECTIVE,
      RDocTokenTypes.VISIBILITY_DIRECTIVE}) {
      TAGS.put(tag.toString(), tag);
    }
    TAGS.put("@attr_reader", RDocTokenTypes.ATTR);
    TAGS.put("@attr_writer", RDocTokenTypes.ATTR);
    TAGS.put("@attr", RDocTokenTypes.ATTR);
  }

  /** What the words of the current line are, from the last tag on. */
  private enum State {
    /** Plain text: every word is a message word. */
    TEXT,
    /** After @param, @attr, @yieldparam, @type, @option: a name and a [type] may come. */
    NAME,
    /** After @option's name and type: the option's key. */
    OPTION_KEY,
    /** After @!method or @overload: the method's name, then its arguments. */
    METHOD_NAME,
    /** Inside the argument list of a method directive. */
    ARGUMENTS,
    /** After @!attribute: an optional [mode], then the attribute's name. */
    ATTRIBUTE_NAME,
    /** After @return and the like: a [type], then text. */
    TYPE_ONLY
  }

  /**
   * When false, @ words are never looked up and get whatever the current state makes of them.
   */
  private final boolean myYardTags;
  private CharSequence myBuffer = "";
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  private State myState = State.TEXT;
  /**
   * Depth of open [ and ( while a type is read; while it is positive, typeToken reads every token.
   */
  private int myBracketDepth;
  /**
   * Cleared by each tag, so only the first word after a tag becomes a name.
   */
  private boolean myNameSeen;
  /**
   * Starts true, so the very first token counts as coming after a line end.
   */
  private boolean myAfterEol;

  /**
   * @param yardTags whether "@param" and the other tags are tokens of their own (otherwise they are words)
   */
  public YARDLexer(boolean yardTags) {
    myYardTags = yardTags;
  }

  public void start(@NotNull CharSequence buffer) {
    myBuffer = buffer;
    myTokenStart = 0;
    myTokenEnd = 0;
    myState = State.TEXT;
    myBracketDepth = 0;
    myNameSeen = false;
    myAfterEol = true;
    // The first token is read at once, so getTokenType is valid right after start.
    locateToken();
  }

  @Nullable
  public IElementType getTokenType() {
    return myTokenType;
  }

  @NotNull
  public String getTokenText() {
    return myTokenType == null ? "" : myBuffer.subSequence(myTokenStart, myTokenEnd).toString();
  }

  public int getTokenStart() {
    return myTokenStart;
  }

  public int getTokenEnd() {
    return myTokenEnd;
  }

  /**
   * @return true if the current token is the first one after a line end
   */
  public boolean afterEol() {
    return myAfterEol;
  }

  public void advance() {
    // At the end advance does nothing, so calling it again is harmless.
    if (myTokenType == null) return;
    // True exactly when the token just left was an EOL.
    myAfterEol = myTokenType == RDocTokenTypes.EOL;
    myTokenStart = myTokenEnd;
    locateToken();
  }

  /**
   * @return the type of the current token, after moving over blanks
   */
  @Nullable
  public IElementType getNonWhitespaceTokenType() {
    passEols();
    return myTokenType;
  }

  public void advanceToNonWhitespaceToken() {
    advance();
    passEols();
  }

  /**
   * Moves over the blanks at the current position (line ends stay: they separate the tags).
   */
  public void passEols() {
    // Only WHITESPACE is skipped, and an EOL stops it. The flag of the first skipped blank is
    // carried over, so in "  @param" the tag still counts as coming after a line end.
    while (myTokenType == RDocTokenTypes.WHITESPACE) {
      boolean afterEol = myAfterEol;
      advance();
      myAfterEol = afterEol;
    }
  }

  /**
   * @return the number of blanks that start the line of the current token
   */
  public int getLastIndent() {
    // A tab counts as one blank, and only '\n' ends a line. On a line "   * x" the result is 3,
    // wherever on that line the current token is.
    int lineStart = myTokenStart;
    while (lineStart > 0 && myBuffer.charAt(lineStart - 1) != '\n') lineStart--;
    int i = lineStart;
    while (i < myBuffer.length() && (myBuffer.charAt(i) == ' ' || myBuffer.charAt(i) == '\t')) i++;
    return i - lineStart;
  }

  private void locateToken() {
    int length = myBuffer.length();
    // Past the end the type becomes null, which advance and getTokenText treat as the end.
    if (myTokenStart >= length) {
      myTokenType = null;
      myTokenEnd = length;
      return;
    }
    char c = myBuffer.charAt(myTokenStart);
    // A line end closes every tag context, so an unclosed [ on one line does not take in the next
    // one.
    if (c == '\n') {
      set(RDocTokenTypes.EOL, myTokenStart + 1);
      myState = State.TEXT;
      myBracketDepth = 0;
      return;
    }
    // '\r' is read as a blank, so CR LF gives WHITESPACE and then EOL.
    if (c == ' ' || c == '\t' || c == '\r') {
      int end = myTokenStart;
      while (end < length && (myBuffer.charAt(end) == ' ' || myBuffer.charAt(end) == '\t' || myBuffer.charAt(end) == '\r')) end++;
      set(RDocTokenTypes.WHITESPACE, end);
      return;
    }
    // A tag may start at any token start, not only at the start of a line. An unknown @word is no
    // tag and falls through to the state rules, which make it a MESSAGE in TEXT.
    if (c == '@' && myYardTags) {
      int end = myTokenStart + 1;
      if (end < length && myBuffer.charAt(end) == '!') end++;
      while (end < length && isWordChar(myBuffer.charAt(end))) end++;
      IElementType tag = TAGS.get(myBuffer.subSequence(myTokenStart, end).toString());
      if (tag != null) {
        set(tag, end);
        myBracketDepth = 0;
        myNameSeen = false;
        // For example "@return [Array] items" enters TYPE_ONLY, which reads [Array] as a type and
        // then turns to text.
        myState = tag == RDocTokenTypes.PARAM || tag == RDocTokenTypes.ATTR || tag == RDocTokenTypes.YIELD_PARAM
                  || tag == RDocTokenTypes.TYPE_TAG || tag == RDocTokenTypes.OPTION ? State.NAME
                  : tag == RDocTokenTypes.METHOD_DIRECTIVE || tag == RDocTokenTypes.OVERLOAD ? State.METHOD_NAME
                  : tag == RDocTokenTypes.ATTRIBUTE_DIRECTIVE ? State.ATTRIBUTE_NAME
                  : tag == RDocTokenTypes.RETURN || tag == RDocTokenTypes.YIELD_RETURN || tag == RDocTokenTypes.RAISE ? State.TYPE_ONLY
                  : State.TEXT;
        return;
      }
    }
    // In TEXT every non-blank run, punctuation included, is one MESSAGE.
    if (myState == State.TEXT) {
      word(RDocTokenTypes.MESSAGE);
      return;
    }
    // The state is kept while brackets are open, so a name may still follow "@param [String]" once
    // the depth is back to 0.
    if (myBracketDepth > 0) {
      typeToken(c);
      return;
    }
    switch (myState) {
      case NAME:
      case ATTRIBUTE_NAME:
      case TYPE_ONLY:
        // ATTRIBUTE_NAME does not open on '(', so @!attribute reads a [mode] in brackets, while a
        // ( there starts text.
        if (c == '[' || c == '<' || (c == '(' && myState != State.ATTRIBUTE_NAME)) {
          myBracketDepth = 1;
          set(c == '[' ? RDocTokenTypes.LBRACKET : c == '<' ? RDocTokenTypes.LT : RDocTokenTypes.LPAREN, myTokenStart + 1);
          return;
        }
        // Only the first word is a name: a PARAM_NAME, or a CID for @!attribute. "@param name
        // [String] desc" gives PARAM_NAME, the bracketed type, then a MESSAGE for "desc" that also
        // switches to TEXT.
        if (myState != State.TYPE_ONLY && !myNameSeen && isWordStart(c)) {
          myNameSeen = true;
          // Several tags share NAME, so @option is told apart by looking back along the line for
          // the OPTION tag's text.
          boolean option = myState == State.NAME && isOptionTag();
          word(myState == State.ATTRIBUTE_NAME ? RDocTokenTypes.CID : RDocTokenTypes.PARAM_NAME);
          if (option) myState = State.OPTION_KEY;
          return;
        }
        myState = State.TEXT;
        word(RDocTokenTypes.MESSAGE);
        return;
      case OPTION_KEY:
        // The key may come after another [types]: "@option opts [String] :key" gives SYMBOL for
        // ":key". After one key token the state is TEXT.
        if (c == '[') {
          myBracketDepth = 1;
          set(RDocTokenTypes.LBRACKET, myTokenStart + 1);
          return;
        }
        if (c == ':' && myTokenStart + 1 < length && isWordStart(myBuffer.charAt(myTokenStart + 1))) {
          int end = myTokenStart + 1;
          while (end < length && isWordChar(myBuffer.charAt(end))) end++;
          set(RDocTokenTypes.SYMBOL, end);
        } else if (isWordStart(c)) {
          word(RDocTokenTypes.CID);
        } else {
          word(RDocTokenTypes.MESSAGE);
        }
        myState = State.TEXT;
        return;
      case METHOD_NAME:
        // The name runs to whitespace or '(' and is at least one character long, so operator names
        // such as [] are read too.
        if (!myNameSeen) {
          myNameSeen = true;
          int end = myTokenStart;
          while (end < length && !Character.isWhitespace(myBuffer.charAt(end)) && myBuffer.charAt(end) != '(') end++;
          set(RDocTokenTypes.CID, Math.max(end, myTokenStart + 1));
          return;
        }
        // Blanks between the name and ( keep METHOD_NAME, so "find (id)" still reads arguments.
        if (c == '(') {
          myState = State.ARGUMENTS;
          set(RDocTokenTypes.LPAREN, myTokenStart + 1);
          return;
        }
        myState = State.TEXT;
        word(RDocTokenTypes.MESSAGE);
        return;
      case ARGUMENTS:
        argumentToken(c);
        return;
      default:
        word(RDocTokenTypes.MESSAGE);
    }
  }

  private boolean isOptionTag() {
    int lineStart = myTokenStart;
    while (lineStart > 0 && myBuffer.charAt(lineStart - 1) != '\n') lineStart--;
    return myBuffer.subSequence(lineStart, myTokenStart).toString().contains(RDocTokenTypes.OPTION.toString());
  }

  /**
   * "@!method find(id, opts = {})" gives PARAM_NAME id, COMMA, PARAM_NAME opts, EQ and MESSAGE
   * "{}" with WHITESPACE between, then RPAREN, which returns to TEXT.
   */
  private void argumentToken(char c) {
    int length = myBuffer.length();
    if (c == ')') {
      myState = State.TEXT;
      set(RDocTokenTypes.RPAREN, myTokenStart + 1);
    } else if (c == '*' && myTokenStart + 1 < length && myBuffer.charAt(myTokenStart + 1) == '*') {
      set(RDocTokenTypes.DOUBLE_STAR, myTokenStart + 2);
    } else if (c == '*') {
      set(RDocTokenTypes.STAR, myTokenStart + 1);
    } else if (c == '&') {
      set(RDocTokenTypes.AMP, myTokenStart + 1);
    } else if (c == ',') {
      set(RDocTokenTypes.COMMA, myTokenStart + 1);
    } else if (c == '=') {
      set(RDocTokenTypes.EQ, myTokenStart + 1);
    } else if (c == ':') {
      set(RDocTokenTypes.COLON, myTokenStart + 1);
    } else if (isWordStart(c)) {
      word(RDocTokenTypes.PARAM_NAME);
    } else {
      // a default value: everything up to the next separator
      int end = myTokenStart + 1;
      while (end < length && ",)\n".indexOf(myBuffer.charAt(end)) < 0 && !Character.isWhitespace(myBuffer.charAt(end))) end++;
      set(RDocTokenTypes.MESSAGE, end);
    }
  }

  private void typeToken(char c) {
    int length = myBuffer.length();
    char next = myTokenStart + 1 < length ? myBuffer.charAt(myTokenStart + 1) : 0;
    // A > closes only at depth 1 with no open [ earlier on the line, that is, a type opened with
    // <. "<String>" closes at its >, while in "[Array<String>]" the < and > are plain LT and GT
    // and only ] closes.
    if (c == ']' || c == ')' || (c == '>' && myBracketDepth == 1 && !isInsideSquareBrackets())) {
      myBracketDepth--;
      set(c == ']' ? RDocTokenTypes.RBRACKET : c == ')' ? RDocTokenTypes.RPAREN : RDocTokenTypes.GT, myTokenStart + 1);
    } else if (c == '[' || c == '(') {
      // [ and ( nest, while < does not change the depth.
      myBracketDepth++;
      set(c == '[' ? RDocTokenTypes.LBRACKET : RDocTokenTypes.LPAREN, myTokenStart + 1);
    } else if (c == '<') {
      set(RDocTokenTypes.LT, myTokenStart + 1);
    } else if (c == '>') {
      set(RDocTokenTypes.GT, myTokenStart + 1);
    } else if (c == '{') {
      set(RDocTokenTypes.LBRACE, myTokenStart + 1);
    } else if (c == '}') {
      set(RDocTokenTypes.RBRACE, myTokenStart + 1);
    } else if (c == '=' && next == '>') {
      set(RDocTokenTypes.RIGHTARROW, myTokenStart + 2);
    } else if (c == ':' && next == ':') {
      set(RDocTokenTypes.COLON2, myTokenStart + 2);
    } else if (c == ',') {
      set(RDocTokenTypes.COMMA, myTokenStart + 1);
    } else if (isWordStart(c) || c == '#') {
      // A # starts a duck type such as "#read"; type names take a trailing ? or !.
      int end = myTokenStart + 1;
      while (end < length && (isWordChar(myBuffer.charAt(end)) || "?!".indexOf(myBuffer.charAt(end)) >= 0)) end++;
      set(RDocTokenTypes.TYPE, end);
    } else {
      set(RDocTokenTypes.MESSAGE, myTokenStart + 1);
    }
  }

  private boolean isInsideSquareBrackets() {
    int depth = 0;
    // Scans back to the line start, pairing each ] with a [; returns true when a [ before the
    // current token is still open.
    for (int i = myTokenStart - 1; i >= 0 && myBuffer.charAt(i) != '\n'; i--) {
      char c = myBuffer.charAt(i);
      if (c == ']') depth++;
      else if (c == '[') {
        if (depth == 0) return true;
        depth--;
      }
    }
    return false;
  }

  private void word(@NotNull IElementType type) {
    int end = myTokenStart;
    int length = myBuffer.length();
    if (type == RDocTokenTypes.MESSAGE) {
      while (end < length && !Character.isWhitespace(myBuffer.charAt(end))) end++;
    } else {
      while (end < length && (isWordChar(myBuffer.charAt(end)) || "?!".indexOf(myBuffer.charAt(end)) >= 0)) end++;
    }
    set(type, Math.max(end, myTokenStart + 1));
  }

  private void set(@NotNull IElementType type, int end) {
    myTokenType = type;
    myTokenEnd = end;
  }

  private static boolean isWordStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
