/*
 * Lexes the whole range in one pass when start is called and stores each token's type and start
 * offset in two parallel lists. The getters then read the entry at myIndex, and a token ends where
 * the next one begins, or at myEnd. Template text becomes EPP_TEMPLATE_BLOCK tokens, and each tag
 * gets opener and closer tokens. The Puppet code between them is lexed by a fresh PuppetLexer
 * whose tokens are copied in.
 */
package com.intellij.lang.puppet.epp.lexer;

import com.intellij.lang.puppet.PuppetTokenTypes;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;
import com.intellij.lang.puppet.lexer.PuppetLexer;
import com.intellij.lexer.LexerBase;
import com.intellij.lexer.LexerPosition;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lexes EPP templates: template text, the {@code <%| |%>} parameter block, {@code <% %>} and
 * {@code <%= %>} tags (with their {@code -} trim marks) whose Puppet code goes through the Puppet
 * lexer, {@code <%# %>} comments and the {@code <%%} / {@code %%>} literals.
 */
public class EppLexerAdapter extends LexerBase {
  private final Project myProject;
  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  /**
   * Parallel with myStarts: entry i spans from myStarts.get(i) to the next start, or to myEnd for
   * the last entry; no end offsets are stored.
   */
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  /**
   * Equals the list size after the last token, where getTokenType returns null.
   */
  private int myIndex;

  public EppLexerAdapter(@Nullable Project project) {
    myProject = project;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myStart = startOffset;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    lex();
  }

  @Override
  public int getState() {
    // No state is carried, so a restart from restore treats its offset as plain template text.
    return 0;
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
    if (offset < myStart || offset > myEnd) {
      start(myBuffer, offset, myEnd, position.getState());
      return;
    }
    // Picks the first token starting at or after the offset; with starts 0, 5 and 9, offset 6
    // gives index 2.
    int index = 0;
    while (index < myStarts.size() && myStarts.get(index) < offset) index++;
    myIndex = index;
  }

  private void add(IElementType type, int start, int end) {
    // An empty span would share its start with the next entry and break getTokenEnd, so it is
    // dropped.
    if (end <= start) return;
    // Skipping a repeated template block merges it into the previous one, since that span then
    // runs to the next stored start.
    if (!myTypes.isEmpty() && myTypes.get(myTypes.size() - 1) == type && type == EppElementTypes.EPP_TEMPLATE_BLOCK) return;
    myTypes.add(type);
    myStarts.add(start);
  }

  private boolean startsWith(int pos, String s) {
    // False when the match would pass myEnd, so matching never reads outside the range.
    if (pos + s.length() > myEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (myBuffer.charAt(pos + i) != s.charAt(i)) return false;
    }
    return true;
  }

  /**
   * Text between tags stays pending from "text" and is flushed as a template block before each
   * opener. The escape literals are tested before "<%" because "<%%" also starts with it; "a<%%b"
   * gives template "a", a literal opener, then template "b".
   */
  private void lex() {
    int pos = myStart;
    int text = pos;
    while (pos < myEnd) {
      if (startsWith(pos, "<%%")) {
        add(EppElementTypes.EPP_TEMPLATE_BLOCK, text, pos);
        add(EppElementTypes.EPP_LITERAL_OPENER, pos, pos + 3);
        pos = text = pos + 3;
      }
      else if (startsWith(pos, "%%>")) {
        add(EppElementTypes.EPP_TEMPLATE_BLOCK, text, pos);
        add(EppElementTypes.EPP_LITERAL_CLOSER, pos, pos + 3);
        pos = text = pos + 3;
      }
      else if (startsWith(pos, "<%")) {
        add(EppElementTypes.EPP_TEMPLATE_BLOCK, text, pos);
        pos = text = lexTag(pos);
      }
      else {
        pos++;
      }
    }
    // Flushes the trailing text; this is empty, and dropped, when the input ends on a tag.
    add(EppElementTypes.EPP_TEMPLATE_BLOCK, text, myEnd);
  }

  /** A tag from its {@code <%}; returns the offset after it. */
  private int lexTag(int pos) {
    // A comment tag is one BLOCK_COMMENT up to the first "%>", or to the end if it is never
    // closed.
    if (startsWith(pos, "<%#")) {
      int close = indexOf("%>", pos);
      int end = close < 0 ? myEnd : close + 2;
      add(PuppetTokenTypes.BLOCK_COMMENT, pos, end);
      return end;
    }
    // The parameter tag: "<%" or "<%-", white space, "|" ... "|", white space, "%>" or "-%>".
    int bar = skipWhitespace(pos + (startsWith(pos, "<%-") ? 3 : 2));
    boolean parameters = startsWith(bar, "|");
    int open = parameters ? bar + 1 : pos + (startsWith(pos, "<%=") || startsWith(pos, "<%-") ? 3 : 2);
    add(parameters ? EppElementTypes.EPP_PARAMETER_OPENER : EppElementTypes.EPP_EXPRESSION_OPENER, pos, open);
    // For parameters this is the closing bar; for expressions it is the "%>" itself.
    int close = parameters ? parameterCloser(open) : indexOf("%>", open);
    int closeStart = close < 0 ? myEnd : close;
    // The dash of "-%>" belongs to the closer, so the Puppet code stops before it; close > open
    // keeps the read inside the tag.
    if (!parameters && close > open && myBuffer.charAt(close - 1) == '-') closeStart = close - 1;
    lexPuppet(open, closeStart);
    // An unclosed tag's code runs to the end, and no closer is added.
    if (close < 0) return myEnd;
    // For parameters the closer spans from the bar through "%>", so any white space and trim dash
    // are part of it.
    int end = indexOf("%>", close) + 2;
    add(parameters ? EppElementTypes.EPP_PARAMETER_CLOSER : EppElementTypes.EPP_EXPRESSION_CLOSER, closeStart, end);
    return end;
  }

  /** The offset of the "|" that closes a parameter tag: "|", white space, "%>" or "-%>". */
  private int parameterCloser(int from) {
    // A bar counts only when white space and then "%>" or "-%>" follow it, so earlier bars are
    // passed over.
    for (int i = from; i < myEnd; i++) {
      if (myBuffer.charAt(i) != '|') continue;
      int next = skipWhitespace(i + 1);
      if (startsWith(next, "%>") || startsWith(next, "-%>")) return i;
    }
    return -1;
  }

  private int skipWhitespace(int pos) {
    while (pos < myEnd && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
    return pos;
  }

  private void lexPuppet(int start, int end) {
    if (end <= start) return;
    // Started on the shared buffer, so its tokens carry buffer offsets that can be stored
    // directly.
    PuppetLexer lexer = new PuppetLexer();
    lexer.start(myBuffer, start, end, 0);
    while (lexer.getTokenType() != null) {
      add(lexer.getTokenType(), lexer.getTokenStart(), lexer.getTokenEnd());
      lexer.advance();
    }
  }

  private int indexOf(String s, int from) {
    for (int i = from; i + s.length() <= myEnd; i++) {
      if (startsWith(i, s)) return i;
    }
    return -1;
  }
}
