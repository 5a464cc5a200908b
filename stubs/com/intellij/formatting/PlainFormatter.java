// Stand-in for the host platform's formatter: applies the blocks' spacing and indents to the text.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the blocks of a model to their leaves. Each leaf gets an indent (its parents' indents added
 * up) and the spacing that its parent gives between it and the block before it; the whitespace
 * between two leaves is then rewritten from that spacing: line feeds (kept from the text where the
 * spacing allows) followed by the indent, or a number of spaces.
 */
public final class PlainFormatter {
  private final CommonCodeStyleSettings.IndentOptions myOptions;

  public PlainFormatter(CommonCodeStyleSettings.IndentOptions options) {
    myOptions = options;
  }

  private static final class Leaf {
    final Block myBlock;
    final int myIndent;
    Spacing mySpacingBefore;

    Leaf(Block block, int indent) {
      myBlock = block;
      myIndent = indent;
    }
  }

  private int indentSpaces(Indent indent) {
    if (indent == null) return 0;
    return switch (indent.getType()) {
      case NORMAL -> myOptions.INDENT_SIZE;
      case CONTINUATION, CONTINUATION_WITHOUT_FIRST -> myOptions.CONTINUATION_INDENT_SIZE;
      case SPACES -> indent.getSpaces();
      case LABEL -> myOptions.LABEL_INDENT_SIZE;
      default -> 0;
    };
  }

  private void collect(Block block, int parentIndent, List<Leaf> leaves) {
    Indent indent = block.getIndent();
    int own = indent != null && indent.isAbsolute() ? indentSpaces(indent) : parentIndent + indentSpaces(indent);
    List<Block> children = block.getSubBlocks();
    if (block.isLeaf() || children.isEmpty()) {
      leaves.add(new Leaf(block, own));
      return;
    }
    Block previous = null;
    for (Block child : children) {
      int first = leaves.size();
      collect(child, own, leaves);
      if (previous != null && leaves.size() > first) leaves.get(first).mySpacingBefore = block.getSpacing(previous, child);
      previous = child;
    }
  }

  private String indentText(int spaces) {
    if (!myOptions.USE_TAB_CHARACTER || myOptions.TAB_SIZE <= 0) return " ".repeat(spaces);
    return "\t".repeat(spaces / myOptions.TAB_SIZE) + " ".repeat(spaces % myOptions.TAB_SIZE);
  }

  private static int count(CharSequence text, char c) {
    int n = 0;
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == c) n++;
    return n;
  }

  private static boolean isWhitespace(CharSequence text) {
    for (int i = 0; i < text.length(); i++) if (!Character.isWhitespace(text.charAt(i))) return false;
    return true;
  }

  /** Formats the whitespace that lies within the range; with indentOnly, only that of line starts. */
  public void format(FormattingModel model, TextRange range, boolean indentOnly) {
    List<Leaf> leaves = new ArrayList<>();
    collect(model.getRootBlock(), 0, leaves);
    CharSequence text = model.getDocumentModel().getText(new TextRange(0, model.getDocumentModel().getTextLength()));
    List<TextRange> ranges = new ArrayList<>();
    List<String> replacements = new ArrayList<>();
    for (int i = 1; i < leaves.size(); i++) {
      Leaf prev = leaves.get(i - 1);
      Leaf cur = leaves.get(i);
      int start = prev.myBlock.getTextRange().getEndOffset();
      int end = cur.myBlock.getTextRange().getStartOffset();
      if (start > end || end > text.length()) continue;
      if (end < range.getStartOffset() || start > range.getEndOffset()) continue;
      CharSequence old = text.subSequence(start, end);
      if (!isWhitespace(old)) continue;
      String replacement = whitespace(old, cur, indentOnly);
      if (replacement != null && !replacement.contentEquals(old)) {
        ranges.add(new TextRange(start, end));
        replacements.add(replacement);
      }
    }
    for (int i = ranges.size() - 1; i >= 0; i--) {
      model.replaceWhiteSpace(ranges.get(i), replacements.get(i));
    }
    model.commitChanges();
  }

  private String whitespace(CharSequence old, Leaf cur, boolean indentOnly) {
    int oldLineFeeds = count(old, '\n');
    Spacing spacing = cur.mySpacingBefore;
    if (spacing != null && spacing.isReadOnly()) return null;
    if (indentOnly || spacing == null) {
      if (oldLineFeeds == 0) return null;
      return "\n".repeat(oldLineFeeds) + indentText(cur.myIndent);
    }
    int lineFeeds = spacing.getMinLineFeeds();
    if (spacing.shouldKeepLineFeeds() && oldLineFeeds > lineFeeds) {
      lineFeeds = Math.max(lineFeeds, Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1));
    }
    if (lineFeeds > 0) return "\n".repeat(lineFeeds) + indentText(cur.myIndent);
    int spaces = Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), old.length()));
    return " ".repeat(spaces);
  }
}
