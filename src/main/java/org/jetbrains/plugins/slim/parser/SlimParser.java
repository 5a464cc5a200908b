/*
 * Turns the Slim token stream into a tree whose nesting follows indentation. parse walks the input
 * one line at a time and hands each line to parseLine. parseLine wraps doctype and filter lines in
 * nodes of their own. For a line that starts a tag, it opens a marker, builds the head with
 * parseTagHead and leaves the marker open. parse keeps the open markers on a stack beside their
 * indents and closes them when a later non-blank line is indented no deeper.
 */
package org.jetbrains.plugins.slim.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.slim.psi.SlimElementTypes;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;

/**
 * Builds the Slim tree from the Slim lexer's tokens: a document holding tags, which hold the lines
 * indented below them; doctypes, filters, attributes and class/id shortcuts get their own nodes.
 */
public class SlimParser implements PsiParser {
  private final Project myProject;

  public SlimParser(@Nullable Project project) {
    myProject = project;
  }

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker rootMarker = builder.mark();
    PsiBuilder.Marker document = builder.mark();
    // The two stacks move together, with the innermost tag on top, so tags are closed innermost
    // first, the order nested markers must be done in.
    Deque<int[]> indents = new ArrayDeque<>();
    Deque<PsiBuilder.Marker> tags = new ArrayDeque<>();
    while (!builder.eof()) {
      int indent = 0;
      if (builder.getTokenType() == SlimTokenTypes.INDENT) {
        // A line without an INDENT token has indent 0.
        indent = builder.getTokenText() == null ? 0 : builder.getTokenText().length();
      }
      IElementType first = builder.getTokenType() == SlimTokenTypes.INDENT ? builder.lookAhead(1) : builder.getTokenType();
      // A line holding only a line end, or the end of input after an indent, closes nothing, so a
      // blank line inside a block keeps its tag open.
      if (first != SlimTokenTypes.EOL && first != null) {
        // Closes each open tag indented as deep as this line or deeper. Example: div at 0, p at 2,
        // then a line at 0 pops p (2 >= 0) and div (0 >= 0), so the new line becomes their
        // sibling.
        while (!indents.isEmpty() && indents.peek()[0] >= indent) {
          indents.pop();
          tags.pop().done(SlimElementTypes.SLIM_TAG);
        }
      }
      if (builder.getTokenType() == SlimTokenTypes.INDENT) builder.advanceLexer();
      if (parseLine(builder)) {
        indents.push(new int[]{indent});
        tags.push(myOpenTag);
      }
    }
    while (!tags.isEmpty()) tags.pop().done(SlimElementTypes.SLIM_TAG);
    document.done(SlimElementTypes.SLIM_DOCUMENT);
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  /**
   * Hands the marker opened by parseLine back to parse; it is read only right after parseLine
   * returns true.
   */
  private PsiBuilder.Marker myOpenTag;

  /** Parses one line up to and including its line end; returns true when it opened a tag. */
  private boolean parseLine(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    boolean opened = false;
    if (type == SlimTokenTypes.DOCTYPE_KWD) {
      PsiBuilder.Marker doctype = builder.mark();
      skipToEol(builder);
      doctype.done(SlimElementTypes.SLIM_DOCTYPE);
    }
    else if (type == SlimTokenTypes.FILTER) {
      PsiBuilder.Marker filter = builder.mark();
      builder.advanceLexer();
      while (!builder.eof() && builder.getTokenType() != SlimTokenTypes.EOL) builder.advanceLexer();
      // The line end and the single token after it also go into the filter node when that token is
      // neither a line end, an indent nor the end of input.
      if (builder.getTokenType() == SlimTokenTypes.EOL && isFilterContent(builder.lookAhead(1))) {
        builder.advanceLexer();
        builder.advanceLexer();
      }
      filter.done(SlimElementTypes.SLIM_FILTER);
    }
    else if (isTagStart(type)) {
      // The marker stays open past this line; parse closes it when a later line is indented no
      // deeper.
      myOpenTag = builder.mark();
      parseTagHead(builder);
      opened = true;
      skipToEol(builder);
    }
    else {
      skipToEol(builder);
    }
    // Consuming the line end leaves the builder at the next line's indent, where parse expects it;
    // a line that is only a line end is consumed here too.
    if (builder.getTokenType() == SlimTokenTypes.EOL) builder.advanceLexer();
    return opened;
  }

  private static boolean isFilterContent(IElementType type) {
    return type != null && type != SlimTokenTypes.EOL && type != SlimTokenTypes.INDENT;
  }

  private static boolean isTagStart(IElementType type) {
    return type == SlimTokenTypes.TAG || type == SlimTokenTypes.CLASS_START || type == SlimTokenTypes.ID_START ||
           type == SlimTokenTypes.SPLAT_SHORTCUT;
  }

  /** The tag name, shortcuts and attributes of a tag. */
  private static void parseTagHead(PsiBuilder builder) {
    // Example run: TAG, CLASS_START, CLASS, ATTR_NAME, EQUALS, one value token, then some other
    // token. The name is consumed and the shortcut becomes a class-or-id node. The attribute
    // becomes an argument node holding a name node and a value node, and the last token ends the
    // head.
    if (builder.getTokenType() == SlimTokenTypes.TAG) builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != SlimTokenTypes.EOL) {
      IElementType type = builder.getTokenType();
      if (type == SlimTokenTypes.CLASS_START || type == SlimTokenTypes.ID_START) {
        PsiBuilder.Marker shortcut = builder.mark();
        builder.advanceLexer();
        if (builder.getTokenType() == SlimTokenTypes.CLASS || builder.getTokenType() == SlimTokenTypes.ID) builder.advanceLexer();
        shortcut.done(SlimElementTypes.SLIM_CLASS_OR_ID);
      }
      else if (type == SlimTokenTypes.ATTR_NAME) {
        PsiBuilder.Marker attribute = builder.mark();
        PsiBuilder.Marker name = builder.mark();
        builder.advanceLexer();
        name.done(SlimElementTypes.SLIM_ATTR_NAME);
        if (builder.getTokenType() == SlimTokenTypes.EQUALS) {
          builder.advanceLexer();
          PsiBuilder.Marker value = builder.mark();
          // The value covers at most one token and stays an empty node when the line or the braces
          // end right after the equals sign.
          if (!builder.eof() && builder.getTokenType() != SlimTokenTypes.EOL && builder.getTokenType() != SlimTokenTypes.CLOSE_BRACE) {
            builder.advanceLexer();
          }
          value.done(SlimElementTypes.SLIM_ARGUMENT_VALUE);
        }
        attribute.done(SlimElementTypes.SLIM_ARGUMENT);
      }
      else if (type == SlimTokenTypes.OPEN_BRACE || type == SlimTokenTypes.CLOSE_BRACE ||
               type == SlimTokenTypes.LEADING_TRAILING_SPACE_SYMBOL || type == SlimTokenTypes.SPLAT_SHORTCUT ||
               type == SlimTokenTypes.TAG) {
        builder.advanceLexer();
      }
      else if (type == SlimTokenTypes.BAD_CHARACTER) {
        builder.error("Unexpected character");
        builder.advanceLexer();
      }
      else {
        // the content after the tag head: text, code or an inline tag
        return;
      }
    }
  }

  private static void skipToEol(PsiBuilder builder) {
    while (!builder.eof() && builder.getTokenType() != SlimTokenTypes.EOL) builder.advanceLexer();
  }
}
