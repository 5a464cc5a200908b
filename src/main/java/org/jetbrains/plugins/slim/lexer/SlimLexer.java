/*
 * Turns a Slim buffer into a flat token list in one pass when start is called, then serves the
 * tokens by index. lex walks the lines and hands each one to lexLine, which picks a comment, text,
 * code, doctype, filter or tag branch. Branches that own indented blocks return the block's end,
 * and lex resumes after it. getState and restore rely on the restartable bits that lex sets.
 */
package org.jetbrains.plugins.slim.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.lexer.LexerPosition;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.RubyInSlimEmbeddedElementType;
import org.jetbrains.plugins.slim.psi.SlimLanguageLevel;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;

/**
 * Lexes Slim line by line: indents, tags with their shortcuts and attributes, text, comments,
 * doctypes, filters with their indented content, and Ruby code after {@code -}, {@code =} and
 * {@code ==}, in attribute values and in {@code #{}}. A control code line takes the deeper lines
 * below it (and its {@code - else} branches) into its Ruby token, whose lexer sees them as
 * embedded Slim. The whole range is lexed on start; restoring moves back to a token.
 */
public class SlimLexer extends LexerBase {
  /**
   * A same-indent line of - that starts with one of these as a whole word stays in the control
   * line's Ruby token; "- elsif" joins, while "- elsewhere" does not.
   */
  private static final String[] CONTINUING_CONTROL_WORDS = {"else", "elsif", "when", "in", "rescue", "ensure"};

  private final SlimLanguageLevel myLanguageLevel;
  /** Ruby code as lazily parsed Ruby chameleons; otherwise as plain Ruby code tokens. */
  private final boolean myEmbedRuby;

  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  /**
   * Parallel lists: entry i holds a token's type and start. The token ends at entry i+1's start,
   * or at myEnd for the last one.
   */
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  /** Indices of tokens that begin a top-level line, where lexing can start again. */
  private final BitSet myRestartable = new BitSet();
  private int myIndex;

  public SlimLexer(SlimLanguageLevel languageLevel, boolean embedRuby) {
    myLanguageLevel = languageLevel;
    myEmbedRuby = embedRuby;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myStart = startOffset;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myRestartable.clear();
    myIndex = 0;
    // Lexing is eager, so later calls only read the lists; initialState plays no part, and each
    // run begins at line level.
    lex();
  }

  @Override
  public int getState() {
    // The state is 0 only at a restartable token or at the end. Every other token reports 1,
    // marking it as no place to begin lexing again.
    return myIndex >= myTypes.size() || myRestartable.get(myIndex) ? 0 : 1;
  }

  @Override
  public IElementType getTokenType() {
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  @Override
  public int getTokenStart() {
    return myIndex < myStarts.size() ? myStarts.get(myIndex) : myEnd;
  }

  @Override
  public int getTokenEnd() {
    // Token ends come from the next start, so add must cover the text in order, with no gap and no
    // overlap.
    return myIndex + 1 < myStarts.size() ? myStarts.get(myIndex + 1) : myEnd;
  }

  @Override
  public void advance() {
    if (myIndex < myTypes.size()) myIndex++;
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

  @Override
  public void restore(@NotNull LexerPosition position) {
    int offset = position.getOffset();
    // An offset outside the lexed range starts a fresh run. Inside the range, the index moves to
    // the first token that starts at or after the offset; with starts 0, 4 and 9, offset 5 gives
    // the token at 9.
    if (offset < myStart || offset > myEnd) {
      start(myBuffer, offset, myEnd, position.getState());
      return;
    }
    int index = 0;
    while (index < myStarts.size() && myStarts.get(index) < offset) index++;
    myIndex = index;
  }

  private IElementType rubyType() {
    return myEmbedRuby ? RubyInSlimEmbeddedElementType.RUBY_IN_SLIM_CODE : SlimTokenTypes.RUBY_CODE;
  }

  private void add(IElementType type, int start, int end) {
    // Empty tokens are dropped, so callers add optional blanks without checks. Repeated WHITESPACE
    // or STATIC_CONTENT tokens stay one token, because the earlier token already stretches up to
    // the next start.
    if (end <= start) return;
    if (!myTypes.isEmpty() && myTypes.get(myTypes.size() - 1) == type &&
        (type == SlimTokenTypes.WHITESPACE || type == SlimTokenTypes.STATIC_CONTENT)) {
      return; // the previous token of this type just grows
    }
    myTypes.add(type);
    myStarts.add(start);
  }

  private char at(int pos) {
    // Positions past myEnd read as '\0', which matches no Slim character, so lookahead needs no
    // bounds checks.
    return pos >= 0 && pos < myEnd ? myBuffer.charAt(pos) : '\0';
  }

  private boolean startsWith(int pos, String s) {
    if (pos + s.length() > myEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (myBuffer.charAt(pos + i) != s.charAt(i)) return false;
    }
    return true;
  }

  private int lineEnd(int pos) {
    while (pos < myEnd && at(pos) != '\n' && at(pos) != '\r') pos++;
    return pos;
  }

  /**
   * Steps over \r\n, \r or \n; for "a\r\nb", lineEnd gives 1 and nextLine(1) gives 3.
   */
  private int nextLine(int lineEnd) {
    int pos = lineEnd;
    if (at(pos) == '\r') pos++;
    if (pos < myEnd && at(pos) == '\n') pos++;
    return pos;
  }

  /**
   * Spaces and tabs count one column each, so indents are compared as character counts.
   */
  private int blanksEnd(int pos, int limit) {
    while (pos < limit && (at(pos) == ' ' || at(pos) == '\t')) pos++;
    return pos;
  }

  private boolean isBlankLine(int pos) {
    int end = lineEnd(pos);
    return blanksEnd(pos, end) == end;
  }

  /** The end of the lines after lineEnd that are blank or indented deeper than indent. */
  private int blockEnd(int lineEnd, int indent) {
    int end = lineEnd;
    int pos = lineEnd;
    while (pos < myEnd) {
      int next = nextLine(pos);
      if (next >= myEnd) break;
      int nextEnd = lineEnd(next);
      int content = blanksEnd(next, nextEnd);
      // A non-blank line at the same or a lower indent ends the block. Blank lines are passed over
      // but never move end, so trailing blank lines stay outside. With indent 2 and the lines "
      // p", "" and "  q" below, the block ends after "    p".
      if (content < nextEnd && content - next <= indent) break;
      pos = nextEnd;
      if (content < nextEnd) end = nextEnd;
    }
    return end;
  }

  private void lex() {
    int pos = myStart;
    while (pos < myEnd) {
      int lineEnd = lineEnd(pos);
      int content = blanksEnd(pos, lineEnd);
      // a blank line or a "- else" branch joins the block above when the lines below say so
      if (content < lineEnd && at(content) != '-') myRestartable.set(myTypes.size());
      if (content == lineEnd) {
        add(SlimTokenTypes.WHITESPACE, pos, lineEnd);
      }
      else {
        // With no indent this token is empty and dropped, so the restartable index recorded above
        // belongs to the first token that lexLine adds.
        add(SlimTokenTypes.INDENT, pos, content);
        // lexLine may take deeper lines too. lineEnd then becomes the block's end, and the EOL
        // below follows the block.
        lineEnd = lexLine(content, lineEnd, content - pos);
      }
      if (lineEnd < myEnd) {
        int next = nextLine(lineEnd);
        add(SlimTokenTypes.EOL, lineEnd, next);
        pos = next;
      }
      else {
        pos = lineEnd;
      }
    }
  }

  /** Lexes a line from its first non-blank character; returns where the line (or its block) ends. */
  private int lexLine(int pos, int lineEnd, int indent) {
    // The branches are tried in order: comments, text, inline HTML, control code, output, doctype
    // and filter. Tags come last and also take every line that nothing else claimed.
    char c = at(pos);
    if (c == '/') {
      IElementType type = startsWith(pos, "/!") ? SlimTokenTypes.HTML_COMMENT
                          : startsWith(pos, "/[") ? SlimTokenTypes.CONDITIONAL_COMMENT : SlimTokenTypes.CODE_COMMENT;
      // A /[ conditional comment covers only its own line, while /! and plain / comments take the
      // deeper block below.
      if (type == SlimTokenTypes.CONDITIONAL_COMMENT) {
        add(type, pos, lineEnd);
        return lineEnd;
      }
      int end = blockEnd(lineEnd, indent);
      add(type, pos, end);
      return end;
    }
    if (c == '|' || c == '\'') {
      add(SlimTokenTypes.STATIC_CONTENT_START, pos, pos + 1);
      int end = blockEnd(lineEnd, indent);
      lexText(pos + 1, end);
      return end;
    }
    if (c == '<') {
      lexText(pos, lineEnd);
      return lineEnd;
    }
    if (c == '-') {
      add(SlimTokenTypes.CONTROL_CODE_START, pos, pos + 1);
      return lexCode(pos + 1, lineEnd, indent, true);
    }
    if (c == '=') {
      int marker = outputMarkerEnd(pos);
      add(startsWith(pos, "==") ? SlimTokenTypes.UNESCAPED_CALL : SlimTokenTypes.ESCAPED_CALL, pos, marker);
      return lexCode(marker, lineEnd, indent, true);
    }
    // doctype must be a whole word, so "doctypes" fails the isNameChar check and is lexed as a
    // tag.
    if (startsWith(pos, "doctype") && !isNameChar(at(pos + 7))) {
      add(SlimTokenTypes.DOCTYPE_KWD, pos, pos + 7);
      int value = blanksEnd(pos + 7, lineEnd);
      add(SlimTokenTypes.WHITESPACE, pos + 7, value);
      add(SlimTokenTypes.DOCTYPE, value, lineEnd);
      return lineEnd;
    }
    int nameEnd = nameEnd(pos);
    // A name, a colon and nothing more on the line make a filter, so "p:" alone is a filter while
    // "p: a" is an inline tag.
    if (nameEnd > pos && at(nameEnd) == ':' && blanksEnd(nameEnd + 1, lineEnd) == lineEnd) {
      String filter = myBuffer.subSequence(pos, nameEnd).toString();
      add(SlimTokenTypes.FILTER, pos, nameEnd);
      add(SlimTokenTypes.COLON, nameEnd, nameEnd + 1);
      add(SlimTokenTypes.WHITESPACE, nameEnd + 1, lineEnd);
      int end = blockEnd(lineEnd, indent);
      // Without deeper lines there is no content token, and lex adds the line's EOL. With deeper
      // lines, the first break gets its EOL here and one content token covers all the deeper
      // lines.
      if (end > lineEnd) {
        int next = nextLine(lineEnd);
        add(SlimTokenTypes.EOL, lineEnd, next);
        add(filterContentType(filter), next, end);
      }
      return end;
    }
    return lexTagLine(pos, lineEnd, indent);
  }

  private IElementType filterContentType(String filter) {
    switch (filter) {
      case "ruby": return rubyType();
      case "javascript": return SlimTokenTypes.JAVASCRIPT_CODE;
      case "coffee": return SlimTokenTypes.COFFEE_CODE;
      case "css": return SlimTokenTypes.CSS_CODE;
      case "sass": return SlimTokenTypes.SASS_CODE;
      case "scss": return SlimTokenTypes.SCSS_CODE;
      case "less": return SlimTokenTypes.LESS_CODE;
      case "stylus": return SlimTokenTypes.STYLUS_CODE;
      default: return SlimTokenTypes.FILTER_CONTENT;
    }
  }

  /** A tag (or class/id shortcut) with its attributes and content; {@code tag: tag} nests inline. */
  private int lexTagLine(int pos, int lineEnd, int indent) {
    // Each pass lexes one tag: a * splat with its Ruby value, a name, then . and # shortcuts. A
    // colon followed by a blank starts another pass, so "li: a href=x Link" gives two tags on one
    // line.
    while (true) {
      boolean tag = false;
      if (at(pos) == '*') {
        add(SlimTokenTypes.SPLAT_SHORTCUT, pos, pos + 1);
        int end = rubyValueEnd(pos + 1, lineEnd);
        add(rubyType(), pos + 1, end);
        pos = end;
        tag = true;
      }
      else if (isNameStart(at(pos))) {
        int end = nameEnd(pos);
        add(SlimTokenTypes.TAG, pos, end);
        pos = end;
        tag = true;
      }
      while ((at(pos) == '.' || at(pos) == '#') && isNameChar(at(pos + 1)) && !startsWith(pos, "#{")) {
        add(at(pos) == '.' ? SlimTokenTypes.CLASS_START : SlimTokenTypes.ID_START, pos, pos + 1);
        int end = nameEnd(pos + 1);
        add(at(pos) == '.' ? SlimTokenTypes.CLASS : SlimTokenTypes.ID, pos + 1, end);
        pos = end;
        tag = true;
      }
      if (!tag) {
        // A line with nothing tag-like gets a BAD_CHARACTER token for its first character, and the
        // rest becomes text; "%p" gives "%" and the text "p".
        add(SlimTokenTypes.BAD_CHARACTER, pos, pos + 1);
        lexText(pos + 1, lineEnd);
        return lineEnd;
      }
      while (at(pos) == '<' || at(pos) == '>') {
        add(SlimTokenTypes.LEADING_TRAILING_SPACE_SYMBOL, pos, pos + 1);
        pos++;
      }
      pos = lexAttributes(pos, lineEnd);
      if (at(pos) == ':' && (at(pos + 1) == ' ' || at(pos + 1) == '\t')) {
        add(SlimTokenTypes.COLON, pos, pos + 1);
        int next = blanksEnd(pos + 1, lineEnd);
        add(SlimTokenTypes.WHITESPACE, pos + 1, next);
        pos = next;
        continue;
      }
      break;
    }
    if (pos >= lineEnd) return lineEnd;
    int blanks = blanksEnd(pos, lineEnd);
    // Output after a tag, as in "p = name", is not a block: only the line and its , or \
    // continuations go into the Ruby token.
    if (at(blanks) == '=') {
      add(SlimTokenTypes.WHITESPACE, pos, blanks);
      pos = blanks;
      int marker = outputMarkerEnd(pos);
      add(startsWith(pos, "==") ? SlimTokenTypes.UNESCAPED_CALL : SlimTokenTypes.ESCAPED_CALL, pos, marker);
      return lexCode(marker, lineEnd, indent, false);
    }
    if (at(pos) == '/') {
      add(SlimTokenTypes.STATIC_CONTENT_START, pos, pos + 1);
      pos++;
    }
    int text = blanksEnd(pos, lineEnd);
    add(SlimTokenTypes.WHITESPACE, pos, text);
    lexText(text, lineEnd);
    return lineEnd;
  }

  /** Attributes, bare ({@code a=1 b="x"}) or in {@code ()}, {@code []} or {@code {}}. */
  private int lexAttributes(int pos, int lineEnd) {
    char open = at(pos);
    char close = open == '(' ? ')' : open == '[' ? ']' : open == '{' ? '}' : 0;
    if (close != 0) {
      add(SlimTokenTypes.OPEN_BRACE, pos, pos + 1);
      pos++;
      while (pos < lineEnd && at(pos) != close) {
        int blanks = blanksEnd(pos, lineEnd);
        add(SlimTokenTypes.WHITESPACE, pos, blanks);
        pos = blanks;
        if (pos >= lineEnd || at(pos) == close) break;
        int next = lexAttribute(pos, lineEnd, close);
        // When nothing can be lexed at pos, one BAD_CHARACTER is added so that the loop always
        // moves forward.
        if (next == pos) {
          add(SlimTokenTypes.BAD_CHARACTER, pos, pos + 1);
          next = pos + 1;
        }
        pos = next;
      }
      // A wrapper still open at the line end gets no CLOSE_BRACE, because wrappers never span
      // lines.
      if (at(pos) == close) {
        add(SlimTokenTypes.CLOSE_BRACE, pos, pos + 1);
        pos++;
      }
      return pos;
    }
    while (true) {
      int blanks = blanksEnd(pos, lineEnd);
      if (blanks == pos) return pos;
      int nameEnd = nameEnd(blanks);
      // Bare attributes need a blank, a name and an =. Otherwise pos is returned before the
      // blanks, so they go with the tag's text; in "a href=x Link", " Link" is left as text.
      if (nameEnd == blanks || at(nameEnd) != '=') return pos;
      add(SlimTokenTypes.WHITESPACE, pos, blanks);
      pos = lexAttribute(blanks, lineEnd, (char)0);
    }
  }

  private int lexAttribute(int pos, int lineEnd, char close) {
    int nameEnd = nameEnd(pos);
    if (nameEnd == pos) return pos;
    add(SlimTokenTypes.ATTR_NAME, pos, nameEnd);
    pos = nameEnd;
    // A name with no = stays a lone ATTR_NAME, as in "(disabled)".
    if (at(pos) != '=') return pos;
    int equalsEnd = startsWith(pos, "==") ? pos + 2 : pos + 1;
    add(SlimTokenTypes.EQUALS, pos, equalsEnd);
    pos = equalsEnd;
    if (at(pos) == '"' || at(pos) == '\'') {
      int end = quotedEnd(pos, lineEnd);
      add(SlimTokenTypes.STRING_LITERAL, pos, end);
      return end;
    }
    // Unquoted values are Ruby code that ends at a blank or at an unmatched closing bracket; in
    // "(a=b c=d)" the value b stops at the blank.
    int end = close != 0 ? rubyValueEnd(pos, lineEnd, close) : rubyValueEnd(pos, lineEnd);
    add(rubyType(), pos, end);
    return end;
  }

  /** Ruby code after a marker, going on over lines ending in {@code ,} or {@code \}; for blocks also over the deeper lines. */
  private int lexCode(int pos, int lineEnd, int indent, boolean block) {
    int code = blanksEnd(pos, lineEnd);
    add(SlimTokenTypes.WHITESPACE, pos, code);
    int end = lineEnd;
    while (end < myEnd) {
      int last = end;
      while (last > code && (at(last - 1) == ' ' || at(last - 1) == '\t')) last--;
      // A line whose last non-blank character is , or \ pulls in the next line, so "= link_to
      // 'a'," followed by "  b" yields one Ruby token.
      if (at(last - 1) != ',' && at(last - 1) != '\\') break;
      end = lineEnd(nextLine(end));
    }
    if (block) {
      end = blockEnd(end, indent);
      // the else/elsif/when branches of a control statement stay in its Ruby code
      while (end < myEnd) {
        int next = nextLine(end);
        int nextEnd = lineEnd(next);
        int content = blanksEnd(next, nextEnd);
        // Only a - line at exactly the control line's indent that starts with a continuing word
        // joins, and it brings its own deeper lines. So "- if a", "  p", "- else", "  q" become
        // one Ruby token.
        if (content - next != indent || at(content) != '-' || !startsWithWord(blanksEnd(content + 1, nextEnd))) break;
        end = blockEnd(nextEnd, indent);
      }
    }
    add(rubyType(), code, end);
    return end;
  }

  private boolean startsWithWord(int pos) {
    for (String word : CONTINUING_CONTROL_WORDS) {
      if (startsWith(pos, word) && !isNameChar(at(pos + word.length()))) return true;
    }
    return false;
  }

  /** Text with {@code #{}} and {@code #{{}}} interpolations as Ruby code. */
  private void lexText(int pos, int end) {
    int textStart = pos;
    while (pos < end) {
      // A backslash right before #{ keeps it as literal text.
      if (at(pos) == '#' && at(pos + 1) == '{' && at(pos - 1) != '\\') {
        add(SlimTokenTypes.STATIC_CONTENT, textStart, pos);
        boolean unescaped = at(pos + 2) == '{';
        int open = unescaped ? 3 : 2;
        add(unescaped ? SlimTokenTypes.UNESCAPED_INTERPOLATION_START : SlimTokenTypes.INTERPOLATION_START, pos, pos + open);
        int close = interpolationEnd(pos + open, end);
        add(rubyType(), pos + open, close);
        pos = close;
        String closing = unescaped ? "}}" : "}";
        // When the closing braces are missing, no end token is added, and text resumes where the
        // Ruby code stopped.
        if (startsWith(pos, closing)) {
          add(unescaped ? SlimTokenTypes.UNESCAPED_INTERPOLATION_END : SlimTokenTypes.INTERPOLATION_END, pos,
              pos + closing.length());
          pos += closing.length();
        }
        textStart = pos;
      }
      else {
        pos++;
      }
    }
    add(SlimTokenTypes.STATIC_CONTENT, textStart, end);
  }

  private int interpolationEnd(int pos, int end) {
    // Counts nested braces, so in "#{h({a: 1})}" the code ends at the last brace. When no brace
    // closes it, the code runs to end.
    int depth = 0;
    for (int i = pos; i < end; i++) {
      char c = at(i);
      if (c == '{') depth++;
      else if (c == '}') {
        if (depth == 0) return i;
        depth--;
      }
    }
    return end;
  }

  private int outputMarkerEnd(int pos) {
    // After the = comes an optional second =, then ', < and >, each at most once and in that
    // order, so "==' x" has the marker "=='".
    pos++;
    if (at(pos) == '=') pos++;
    if (at(pos) == '\'') pos++;
    if (at(pos) == '<') pos++;
    if (at(pos) == '>') pos++;
    return pos;
  }

  private int quotedEnd(int pos, int lineEnd) {
    char quote = at(pos);
    for (int i = pos + 1; i < lineEnd; i++) {
      if (at(i) == '\\') i++;
      else if (at(i) == quote) return i + 1;
    }
    return lineEnd;
  }

  /** A bare Ruby value: up to a blank or the line end, brackets and quotes balanced. */
  private int rubyValueEnd(int pos, int lineEnd) {
    return rubyValueEnd(pos, lineEnd, (char)0);
  }

  private int rubyValueEnd(int pos, int lineEnd, char close) {
    int depth = 0;
    int i = pos;
    while (i < lineEnd) {
      char c = at(i);
      if (c == '"' || c == '\'') {
        i = quotedEnd(i, lineEnd);
        continue;
      }
      // Blanks end the value only at depth 0, and quoted parts are skipped whole; "f(a, b) c" ends
      // before c.
      if (c == '(' || c == '[' || c == '{') depth++;
      else if (c == ')' || c == ']' || c == '}') {
        if (depth == 0) return i;
        depth--;
      }
      else if (depth == 0 && (c == ' ' || c == '\t')) return i;
      i++;
    }
    return lineEnd;
  }

  private int nameEnd(int pos) {
    // Returns pos itself when no name starts there. Names hold letters, digits, _, - and @, so
    // data-id is one name.
    if (!isNameStart(at(pos))) return pos;
    while (pos < myEnd && isNameChar(at(pos))) pos++;
    return pos;
  }

  private static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_' || c == '@';
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '@';
  }
}
