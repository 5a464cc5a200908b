/*
 * Tokenizes a range of RDoc comment text on demand. reset fixes the buffer, the range and the
 * start state. Each advance then begins where the previous token ended, and scan picks a token by
 * lexical state, switching states as markups open and close. A line end always brings back a
 * line-start state, so tag, name and type states never span lines. The helpers only measure where
 * a run of characters ends and never move the position; token() alone sets the token end.
 */
package org.jetbrains.plugins.ruby.rdoc.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;

/**
 * Scanner of the text of RDoc comments, in the shape of a generated flex scanner: lexical states,
 * yybegin, and advance() giving one token after the other, null at the end.
 * <p>
 * A line starts with its sharps (a LINE_COMMENT token) unless they are removed already; then come
 * the line markups (headings, rules, list markers, the --/++ switches), then the inline markups:
 * *bold*, _italic_, +code+, :directive:, URLs, e-mails, numbers, strings, symbols, variables,
 * class names and #method references, and the YARD tags with their names and [types]. Words and
 * characters of no markup are CHARACTER tokens, blanks WHITESPACE, line ends EOL.
 */
public class _RDocLexer implements FlexLexer, RDocTokenTypes {
  /** The start of a line, before its sharps. */
  public static final int YYINITIAL = 0;
  /** The text of a line. */
  public static final int IN_TEXT = 2;
  /** The [types] of a YARD tag; back to IN_TEXT after them. */
  public static final int IN_TYPES = 4;
  /** After the # of a method reference. */
  public static final int AFTER_HASH = 6;
  /** After a YARD tag that names a parameter, before the name. */
  public static final int TAG_NAME = 8;
  /** The [types] before the name of a parameter; back to TAG_NAME after them. */
  public static final int IN_NAME_TYPES = 10;
  /** The start of a line whose sharps are removed. */
  public static final int LINE_START = 12;
  /** After a YARD tag, or the name of its parameter, that may be followed by [types]. */
  public static final int AFTER_TAG = 14;

  /**
   * Keyed by each tag token type's toString(), plus two extra spellings mapped to ATTR. scanText
   * looks up the text from the @ through the end of the word, so the keys include the @ and any !.
   */
  private static final Map<String, IElementType> TAGS = new HashMap<>();
  /**
   * Tags after which a parameter name may follow; after them scanText goes to TAG_NAME, and after
   * any other tag to AFTER_TAG.
   */
  private static final Set<IElementType> NAMING_TAGS = Set.of(PARAM, YIELD_PARAM, OPTION, ATTR);
  /**
   * Matched against the whole word, so "nil" is a RESWORD but "nils" is CHARACTER.
   */
  private static final Set<String> RESWORDS = Set.of("nil", "true", "false", "self");

  static {
    for (IElementType tag : new IElementType[]{
      ABSTRACT, API, ATTR, AUTHOR, DEPRECATED, EXAMPLE, NOTE, OPTION, OVERLOAD, PARAM, PRIVATE, RAISE, RETURN, SEE,
      SINCE, TODO, VERSION, YIELD, YIELD_PARAM, YIELD_RETURN, TYPE_TAG, ATTRIBUTE_DIRECTIVE, ENDGROUP_DIRECTIVE,
      GROUP_DIRECTIVE, MACRO_DIRECTIVE, METHOD_DIRECTIVE, PARSE_DIRECTIVE, SCOPE_DIRECTIVE, VISIBILITY_DIRECTIVE}) {
      TAGS.put(tag.toString(), tag);
    }
    TAGS.put("@attr_reader", ATTR);
    TAGS.put("@attr_writer", ATTR);
  }

  /** Whether the --/++ lines that switch the comment off and on are tokens of their own. */
  protected boolean myCommentsAllowed;
  /** Whether the lines come without their leading sharps. */
  protected boolean myLeadSharpsRemoved;

  /**
   * Every position below is an absolute index into this buffer.
   */
  private CharSequence zzBuffer = "";
  private int zzStartRead;
  /**
   * End of the current token, exclusive; the next advance starts here.
   */
  private int zzMarkedPos;
  /**
   * Exclusive end of the range; at() gives 0 at and past it.
   */
  private int zzEndRead;
  private int zzLexicalState = YYINITIAL;
  /**
   * Type of the previous token, so that a # right after a class name can open a method reference
   * although it is not at a word start.
   */
  private IElementType zzLastType;

  /**
   * @param in not read: the text comes through {@link #reset}
   */
  public _RDocLexer(Reader in) {
  }

  @Override
  public void yybegin(int state) {
    zzLexicalState = state;
  }

  @Override
  public int yystate() {
    return zzLexicalState;
  }

  @Override
  public int getTokenStart() {
    return zzStartRead;
  }

  @Override
  public int getTokenEnd() {
    return zzMarkedPos;
  }

  public CharSequence yytext() {
    return zzBuffer.subSequence(zzStartRead, zzMarkedPos);
  }

  @Override
  public void reset(CharSequence buffer, int start, int end, int initialState) {
    zzBuffer = buffer;
    // Start and end are both set to start, so the first advance begins there.
    zzStartRead = zzMarkedPos = start;
    zzEndRead = end;
    // Clears the previous token, so a range never continues a class name reference from an earlier
    // range.
    zzLastType = null;
    yybegin(initialState);
  }

  @Override
  public IElementType advance() {
    zzStartRead = zzMarkedPos;
    // An empty or used-up range gives null, the end of the tokens.
    if (zzStartRead >= zzEndRead) return null;
    final IElementType type = scan(zzStartRead);
    zzLastType = type;
    return type;
  }

  private IElementType scan(int p) {
    final char c = at(p);
    // Line ends are handled before any state, and every state ends at them; this is what keeps an
    // unclosed [ or a tag's name state off the next line.
    if (c == '\n' || c == '\r') {
      yybegin(myLeadSharpsRemoved ? LINE_START : YYINITIAL);
      // A CR LF pair is one EOL token; a lone CR or a lone LF is one as well.
      return token(c == '\r' && at(p + 1) == '\n' ? p + 2 : p + 1, EOL);
    }
    // States that only decide how to read the next character switch with yybegin and continue, so
    // the same position is looked at again. YYINITIAL leads to LINE_START, then to IN_TEXT, and
    // AFTER_HASH and the tag states lead to IN_TEXT, so each call ends in a token.
    while (true) {
      switch (zzLexicalState) {
        case YYINITIAL: {
          int i = skipBlanks(p);
          // Leading blanks and all consecutive sharps make one LINE_COMMENT; "  ## text" gives "
          // ##", and the text is then read in LINE_START.
          if (at(i) == '#') {
            while (at(i) == '#') i++;
            yybegin(LINE_START);
            return token(i, LINE_COMMENT);
          }
          // A whole =begin or =end line is one LINE_COMMENT, and the state stays YYINITIAL until
          // the line end.
          if (startsWith(p, "=begin") || startsWith(p, "=end")) {
            return token(lineEnd(p), LINE_COMMENT);
          }
          yybegin(LINE_START);
          continue;
        }
        case LINE_START: {
          final IElementType type = scanLineStart(p);
          if (type != null) return type;
          yybegin(IN_TEXT);
          continue;
        }
        case IN_TYPES:
        case IN_NAME_TYPES:
          return scanTypes(p);
        case AFTER_HASH: {
          yybegin(IN_TEXT);
          final int end = methodNameEnd(p);
          if (end > p) return token(end, TYPE);
          continue;
        }
        case TAG_NAME:
        case AFTER_TAG: {
          // Blanks between a tag, its name and its types keep the state, so "@param   name" still
          // finds the name.
          if (isBlank(c)) return token(skipBlanks(p), WHITESPACE);
          if (c == '[') {
            // Types read before the name come back to TAG_NAME, so both "@param [String] name" and
            // "@param name [String]" give a PARAM_NAME.
            yybegin(zzLexicalState == TAG_NAME ? IN_NAME_TYPES : IN_TYPES);
            return token(p + 1, LBRACKET);
          }
          // Only TAG_NAME takes a name, and only once: AFTER_TAG still takes [types] but no second
          // name.
          if (zzLexicalState == TAG_NAME && isWordStart(c)) {
            yybegin(AFTER_TAG);
            return token(wordEnd(p), PARAM_NAME);
          }
          // Anything else is ordinary text, read again at the same position in IN_TEXT.
          yybegin(IN_TEXT);
          continue;
        }
        default:
          return scanText(p);
      }
    }
  }

  /**
   * The markups that only stand at the start of a line; null when none is there.
   */
  private IElementType scanLineStart(int p) {
    final int lineEnd = lineEnd(p);
    // One leading space is allowed before a heading or a rule, so " == Title" is still a heading.
    final int q = at(p) == ' ' ? p + 1 : p;
    if (at(q) == '=') {
      int i = q;
      while (at(i) == '=') i++;
      // A run of = makes a heading only when a blank or the line end follows: "== Title" is a
      // heading, "==Title" is not. The token covers the whole line.
      if (i == lineEnd || isBlank(at(i))) return token(lineEnd, HEADINGS);
    }
    // Three or more dashes followed by nothing but blanks form a RULE, which leaves a lone "--" to
    // the switch check below.
    if (at(q) == '-' && at(q + 1) == '-' && at(q + 2) == '-') {
      int i = q;
      while (at(i) == '-') i++;
      if (skipBlanks(i) == lineEnd) return token(lineEnd, RULE);
    }
    // A switch is exactly two characters with only blanks after it. The state stays LINE_START, so
    // the trailing blanks become WHITESPACE on the next call.
    if (myCommentsAllowed && skipBlanks(p + 2) == lineEnd) {
      if (startsWith(p, "--")) return token(p + 2, COMMENT_DISABLE);
      if (startsWith(p, "++")) return token(p + 2, COMMENT_ENABLE);
    }
    // Indentation is a token of its own and keeps LINE_START, so the list marker check runs again
    // after it, as in "  * item".
    if (isBlank(at(p))) return token(skipBlanks(p), WHITESPACE);
    int markerEnd = -1;
    if (at(p) == '*' || at(p) == '-') {
      markerEnd = p + 1;
    }
    else if (Character.isDigit(at(p))) {
      int i = p;
      while (Character.isDigit(at(i))) i++;
      if (at(i) == '.') markerEnd = i + 1;
    }
    else if (Character.isLetter(at(p)) && at(p + 1) == '.') {
      markerEnd = p + 2;
    }
    // A marker counts only when a blank follows: "* item", "12. item" and "a. item" give the LIST
    // tokens "*", "12." and "a.", while "*bold*" or "3.14" go on to the text rules.
    if (markerEnd > 0 && isBlank(at(markerEnd))) {
      yybegin(IN_TEXT);
      return token(markerEnd, LIST);
    }
    // null makes scan read the same position again in IN_TEXT.
    return null;
  }

  private IElementType scanText(int p) {
    final char c = at(p);
    // The character before p decides whether p starts a word, and at index 0 a blank is assumed.
    // Most markups below open only at a word start, so in "a*b*" nothing is bold.
    final char prev = p > 0 ? zzBuffer.charAt(p - 1) : ' ';
    final boolean atWordStart = !isWordChar(prev);
    if (isBlank(c)) return token(skipBlanks(p), WHITESPACE);

    // URLs are checked even inside a word; e-mails are checked only at a word start.
    final int urlEnd = urlEnd(p);
    if (urlEnd > p) return token(urlEnd, URL);
    if (atWordStart) {
      final int emailEnd = emailEnd(p);
      if (emailEnd > p) return token(emailEnd, EMAIL);
    }

    // Reads underscores between digits, a fraction and an exponent with an optional sign: "1_000"
    // is INTEGER and "2.5e-3" is FLOAT. A number that runs into a letter, as in "3rd", becomes one
    // CHARACTER word.
    if (Character.isDigit(c) && atWordStart) {
      int i = digitsEnd(p);
      IElementType type = INTEGER;
      if (at(i) == '.' && Character.isDigit(at(i + 1))) {
        i = digitsEnd(i + 1);
        type = FLOAT;
      }
      // The exponent needs a digit right after the e or after its sign; digitsEnd(i + 2) then
      // continues past the digit already checked.
      if ((at(i) == 'e' || at(i) == 'E') &&
          (Character.isDigit(at(i + 1)) || (at(i + 1) == '-' || at(i + 1) == '+') && Character.isDigit(at(i + 2)))) {
        i = digitsEnd(i + 2);
        type = FLOAT;
      }
      if (!isWordChar(at(i))) return token(i, type);
      return token(wordEnd(p), CHARACTER);
    }

    // A capitalized word at a word start is a class name, and each :: part is taken while it
    // begins in upper case: "Foo::Bar" is one CID, while "Foo::bar" stops at Foo.
    if (Character.isUpperCase(c) && atWordStart) {
      int i = wordEnd(p);
      while (at(i) == ':' && at(i + 1) == ':' && Character.isUpperCase(at(i + 2))) {
        i = wordEnd(i + 2);
      }
      return token(i, CID);
    }

    // Words that start with _ are left out here so that the italic check below sees them.
    if (isWordStart(c) && c != '_') {
      final int end = wordEnd(p);
      return token(end, atWordStart && RESWORDS.contains(zzBuffer.subSequence(p, end).toString()) ? RESWORD : CHARACTER);
    }

    // When the delimited form fails, a leading _ still takes the whole word as CHARACTER, while *
    // and + drop to the single-character case at the end.
    if (atWordStart && (c == '_' || c == '*' || c == '+')) {
      final int end = enclosedEnd(p, c);
      if (end > p) return token(end, c == '_' ? ITALIC : c == '*' ? BOLD : TYPE_WRITER);
      if (c == '_') return token(wordEnd(p), CHARACTER);
    }

    // The check on prev keeps the second colon of :: from starting a symbol. A ":name:" with a
    // blank or the line end after it is a DIRECTIVE including both colons; otherwise ":name",
    // ":name?" or ":name=" is a SYMBOL, unless a colon follows it.
    if (c == ':' && prev != ':' && atWordStart) {
      int i = p + 1;
      while (isWordChar(at(i)) || at(i) == '-') i++;
      if (i > p + 1 && at(i) == ':' && (isBlank(at(i + 1)) || i + 1 >= lineEnd(p))) {
        return token(i + 1, DIRECTIVE);
      }
      final int end = methodNameEnd(p + 1);
      if (end > p + 1 && at(end) != ':') return token(end, SYMBOL);
    }

    if (c == '@' && atWordStart) {
      // "@!" and "@@" both skip two characters to reach the name, but the lookup uses the text
      // from p, so the prefix is part of the key.
      final int nameStart = at(p + 1) == '!' || at(p + 1) == '@' ? p + 2 : p + 1;
      if (isWordStart(at(nameStart))) {
        final int end = wordEnd(nameStart);
        final IElementType tag = TAGS.get(zzBuffer.subSequence(p, end).toString());
        if (tag != null) {
          yybegin(NAMING_TAGS.contains(tag) ? TAG_NAME : AFTER_TAG);
          return token(end, tag);
        }
        // An unknown @name or @@name is a VAR. An unknown @!name matches none of the rules below
        // and ends as a one-character CHARACTER for the @.
        if (at(p + 1) != '!') return token(end, VAR);
      }
    }

    if (c == '$' && atWordStart) {
      // "$name" takes the whole word; otherwise $ and one character from the listed set make a
      // two-character GVAR.
      if (isWordStart(at(p + 1))) return token(wordEnd(p + 1), GVAR);
      if (at(p + 1) != 0 && "0123456789!@&`'+~=/\\,;.<>_*$?:\"".indexOf(at(p + 1)) >= 0) return token(p + 2, GVAR);
    }

    // A quote opens a STRING only at a word start, so the apostrophe in "don't" stays a plain
    // character.
    if ((c == '"' || c == '\'') && atWordStart) {
      final int end = stringEnd(p, c);
      if (end > p) return token(end, STRING);
    }

    // A method reference opens only before a word that does not start with a capital: "Array#each"
    // gives CID, then HASH, then TYPE from AFTER_HASH.
    if (c == '#' && (atWordStart || zzLastType == CID) && isWordStart(at(p + 1)) && !Character.isUpperCase(at(p + 1))) {
      yybegin(AFTER_HASH);
      return token(p + 1, HASH);
    }

    if (Character.isLetterOrDigit(c) || c == '_') return token(wordEnd(p), CHARACTER);
    return token(p + 1, CHARACTER);
  }

  /**
   * The first ] ends the types, with no count of nesting; a line end ends them as well, through
   * scan.
   */
  private IElementType scanTypes(int p) {
    final char c = at(p);
    if (isBlank(c)) return token(skipBlanks(p), WHITESPACE);
    // Type names take :: parts and one trailing ? or !, so "Foo::Bar" is one TYPE.
    if (isWordStart(c)) {
      int i = wordEnd(p);
      while (at(i) == ':' && at(i + 1) == ':' && isWordStart(at(i + 2))) {
        i = wordEnd(i + 2);
      }
      if (at(i) == '?' || at(i) == '!') i++;
      return token(i, TYPE);
    }
    switch (c) {
      case ']':
        // IN_NAME_TYPES came from TAG_NAME, so the parameter name can still follow; IN_TYPES goes
        // on to plain text.
        yybegin(zzLexicalState == IN_NAME_TYPES ? TAG_NAME : IN_TEXT);
        return token(p + 1, RBRACKET);
      case '=':
        return at(p + 1) == '>' ? token(p + 2, RIGHTARROW) : token(p + 1, EQ);
      case ':':
        return at(p + 1) == ':' ? token(p + 2, COLON2) : token(p + 1, COLON);
      case '*':
        return at(p + 1) == '*' ? token(p + 2, DOUBLE_STAR) : token(p + 1, STAR);
      case '<':
        return token(p + 1, LT);
      case '>':
        return token(p + 1, GT);
      case '(':
        return token(p + 1, LPAREN);
      case ')':
        return token(p + 1, RPAREN);
      case '{':
        return token(p + 1, LBRACE);
      case '}':
        return token(p + 1, RBRACE);
      case ',':
        return token(p + 1, COMMA);
      case '&':
        return token(p + 1, AMP);
      case '#':
        return token(p + 1, HASH);
      default:
        return token(p + 1, CHARACTER);
    }
  }

  /**
   * The end of *word*, _word_ or +word+ that starts at p with the delimiter; p when there is none.
   */
  private int enclosedEnd(int p, char delimiter) {
    int i = p + 1;
    // The opening delimiter must be followed by a character that is neither blank nor the
    // delimiter, so "**" and "* x" are not markup.
    if (at(i) == delimiter || isBlank(at(i))) return p;
    final int lineEnd = lineEnd(p);
    while (i < lineEnd && at(i) != delimiter && !isBlank(at(i))) i++;
    // The closing delimiter must be on the same line, with no blank before it and no word
    // character after it: "*bold*" ends 6 characters on, while "*two words*" and "*x*y" give p.
    if (i >= lineEnd || at(i) != delimiter || isWordChar(at(i + 1))) return p;
    return i + 1;
  }

  /**
   * The end of a quoted string on one line; p when it does not close.
   */
  private int stringEnd(int p, char quote) {
    final int lineEnd = lineEnd(p);
    for (int i = p + 1; i < lineEnd; i++) {
      final char c = at(i);
      // A backslash skips the next character, so an escaped quote does not close the string. A
      // closing quote followed by a word character is refused.
      if (c == '\\') {
        i++;
      }
      else if (c == quote) {
        return isWordChar(at(i + 1)) ? p : i + 1;
      }
    }
    return p;
  }

  /**
   * Returns p unless one of the listed prefixes is at p. Otherwise the address runs to whitespace,
   * '>' or '"', and trailing sentence punctuation, such as a final period or a closing
   * parenthesis, is dropped.
   */
  private int urlEnd(int p) {
    int i;
    if (startsWith(p, "http://") || startsWith(p, "https://") || startsWith(p, "ftp://") || startsWith(p, "file://")) {
      // Scanning starts partway into the prefix; the rest of the prefix has no stop character, so
      // the loop takes it.
      i = p + 6;
    }
    else if (startsWith(p, "www.") || startsWith(p, "mailto:")) {
      i = p + 4;
    }
    else {
      return p;
    }
    while (i < zzEndRead && !Character.isWhitespace(at(i)) && at(i) != '>' && at(i) != '"') i++;
    while (i > p && ".,;:!?)'".indexOf(at(i - 1)) >= 0) i--;
    return i;
  }

  private int emailEnd(int p) {
    int i = p;
    while (isWordChar(at(i)) || at(i) == '.' || at(i) == '+' || at(i) == '-') i++;
    if (i == p || at(i) != '@') return p;
    int end = -1;
    int j = i + 1;
    while (true) {
      final int labelStart = j;
      while (isWordChar(at(j)) || at(j) == '-') j++;
      if (j == labelStart) break;
      // end is set only from the second label on.
      if (labelStart > i + 1) end = j;
      if (at(j) != '.' || !isWordChar(at(j + 1))) break;
      j++;
    }
    return end > 0 ? end : p;
  }

  private int methodNameEnd(int p) {
    if (!isWordStart(at(p))) return p;
    int i = wordEnd(p);
    // One trailing ?, ! or = belongs to the name; p is returned when no word starts at p.
    if (at(i) == '?' || at(i) == '!' || at(i) == '=') i++;
    return i;
  }

  private int wordEnd(int p) {
    int i = p;
    while (isWordChar(at(i))) i++;
    return i;
  }

  private int digitsEnd(int p) {
    int i = p;
    while (Character.isDigit(at(i)) || at(i) == '_' && Character.isDigit(at(i + 1))) i++;
    return i;
  }

  private int skipBlanks(int p) {
    int i = p;
    while (isBlank(at(i))) i++;
    return i;
  }

  private int lineEnd(int p) {
    int i = p;
    while (i < zzEndRead && at(i) != '\n' && at(i) != '\r') i++;
    return i;
  }

  private boolean startsWith(int p, String prefix) {
    if (p + prefix.length() > zzEndRead) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (zzBuffer.charAt(p + i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  private char at(int i) {
    // 0 past the end acts as a sentinel. It is neither blank, nor a word character, nor any markup
    // character, so every scanning loop stops at the range end.
    return i < zzEndRead ? zzBuffer.charAt(i) : 0;
  }

  private IElementType token(int end, IElementType type) {
    // The clamp keeps any computed end inside the range, whatever lookahead a rule added.
    zzMarkedPos = Math.min(end, zzEndRead);
    return type;
  }

  private static boolean isBlank(char c) {
    return c == ' ' || c == '\t';
  }

  private static boolean isWordStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
