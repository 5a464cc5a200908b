// Stand-in for the host platform's formatter: applies the blocks' spacing, indents, alignments and wraps to the text.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Walks the blocks of a model to their leaves, in text order, and rewrites the whitespace before
 * each leaf. Between two leaves the parent that holds both gives the spacing: spaces, or line feeds
 * (the old ones kept as far as the spacing allows; an ALWAYS wrap adds one). A leaf that starts a
 * line is placed at its indent.
 */
public final class PlainFormatter {
  private final CommonCodeStyleSettings.IndentOptions myOptions;
  private final Map<Block, Block> myParents = new IdentityHashMap<>();
  private final Map<Block, Leaf> myFirstLeaves = new IdentityHashMap<>();
  private final Map<Alignment, Integer> myColumns = new IdentityHashMap<>();
  private final Map<Block, Integer> myIndents = new IdentityHashMap<>();
  private final Set<Wrap> myWrapsSeen = java.util.Collections.newSetFromMap(new IdentityHashMap<>());

  public PlainFormatter(CommonCodeStyleSettings.IndentOptions options) {
    myOptions = options;
  }

  private static final class Leaf {
    final Block myBlock;
    /** The blocks that start with this leaf, the outermost first; the leaf is the last. */
    final List<Block> myStarting;
    Spacing mySpacingBefore;
    /** Where the leaf starts in the new text. */
    int myNewStart;
    /** Whether the leaf is the first on its line in the new text. */
    boolean myStartsLine;

    Leaf(Block block, List<Block> starting) {
      myBlock = block;
      myStarting = starting;
    }
  }

  private void collect(Block block, List<Block> starting, List<Leaf> leaves) {
    starting.add(block);
    List<Block> children = block.getSubBlocks();
    if (block.isLeaf() || children.isEmpty()) {
      Leaf leaf = new Leaf(block, starting);
      for (Block b : starting) myFirstLeaves.put(b, leaf);
      leaves.add(leaf);
      return;
    }
    Block previous = null;
    for (Block child : children) {
      myParents.put(child, block);
      int first = leaves.size();
      collect(child, previous == null ? starting : new ArrayList<>(), leaves);
      if (previous != null && leaves.size() > first) leaves.get(first).mySpacingBefore = block.getSpacing(previous, child);
      previous = child;
    }
  }

  private int indentSpaces(Indent indent, Block block) {
    if (indent == null) return 0;
    // isEnforceIndentToChildren is never consulted here, though the platform's formatter honours
    // it.
    return switch (indent.getType()) {
      case NORMAL -> myOptions.INDENT_SIZE;
      case CONTINUATION -> myOptions.CONTINUATION_INDENT_SIZE;
      case CONTINUATION_WITHOUT_FIRST -> {
        Block parent = myParents.get(block);
        yield parent == null || parent.getSubBlocks().get(0) == block ? 0 : myOptions.CONTINUATION_INDENT_SIZE;
      }
      case SPACES -> indent.getSpaces();
      case LABEL -> myOptions.LABEL_INDENT_SIZE;
      default -> 0;
    };
  }

  private String indentText(int spaces) {
    if (!myOptions.USE_TAB_CHARACTER || myOptions.TAB_SIZE <= 0) return " ".repeat(spaces);
    return "\t".repeat(spaces / myOptions.TAB_SIZE) + " ".repeat(spaces % myOptions.TAB_SIZE);
  }

  /** The column of the offset, or with lineIndent the indent of the line that holds it. */
  private int column(CharSequence text, int offset, boolean lineIndent) {
    int start = offset;
    while (start > 0 && text.charAt(start - 1) != '\n') start--;
    int column = 0;
    for (int i = start; i < offset; i++) {
      char c = text.charAt(i);
      if (lineIndent && c != ' ' && c != '\t') break;
      column = c == '\t' && myOptions.TAB_SIZE > 0 ? (column / myOptions.TAB_SIZE + 1) * myOptions.TAB_SIZE : column + 1;
    }
    return column;
  }

  /**
   * The indent of a block: its alignment's column when it starts a line and a block with the same
   * alignment was placed before; else its own indent added to the indent of its closest ancestor
   * that starts a line (or to the parent's column, for an indent relative to a parent that does not).
   */
  private int indent(CharSequence text, Block block) {
    Integer known = myIndents.get(block);
    if (known != null) return known;
    Block parent = myParents.get(block);
    Indent indent = block.getIndent();
    Integer aligned = block.getAlignment() == null ? null : myColumns.get(block.getAlignment());
    int result;
    if (aligned != null && myFirstLeaves.get(block).myStartsLine) {
      result = aligned;
    }
    else if (parent == null || indent != null && indent.isAbsolute()) {
      result = indentSpaces(indent, block);
    }
    else if (indent != null && indent.isRelativeToDirectParent() && !myFirstLeaves.get(parent).myStartsLine) {
      result = column(text, myFirstLeaves.get(parent).myNewStart, false) + indentSpaces(indent, block);
    }
    else {
      Block anchor = parent;
      while (myParents.get(anchor) != null && !myFirstLeaves.get(anchor).myStartsLine) anchor = myParents.get(anchor);
      result = indent(text, anchor) + indentSpaces(indent, block);
    }
    myIndents.put(block, result);
    return result;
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

  /**
   * Formats the whitespace that lies within the range; with indentOnly, only that of line starts.
   * Each pass finds, for each alignment, the column of its first block (the anchor), or with backward
   * shift the farthest column of the first block on each line that has it; the next puts those blocks
   * at that column (the anchor stays where it is unless it may shift), until the columns stay.
   */
  public void format(FormattingModel model, TextRange range, boolean indentOnly) {
    List<Leaf> leaves = new ArrayList<>();
    collect(model.getRootBlock(), new ArrayList<>(), leaves);
    CharSequence text = model.getDocumentModel().getText(new TextRange(0, model.getDocumentModel().getTextLength()));
    List<TextRange> ranges = new ArrayList<>();
    List<String> replacements = new ArrayList<>();
    for (int round = 0; round < 5; round++) {
      Map<Alignment, Integer> farthest = new IdentityHashMap<>();
      ranges.clear();
      replacements.clear();
      myIndents.clear();
      myWrapsSeen.clear();
      pass(leaves, text, range, indentOnly, farthest, ranges, replacements);
      if (farthest.equals(myColumns)) break;
      myColumns.clear();
      myColumns.putAll(farthest);
    }
    for (int i = ranges.size() - 1; i >= 0; i--) {
      model.replaceWhiteSpace(ranges.get(i), replacements.get(i));
    }
    model.commitChanges();
  }

  private void pass(List<Leaf> leaves, CharSequence text, TextRange range, boolean indentOnly, Map<Alignment, Integer> farthest,
                    List<TextRange> ranges, List<String> replacements) {
    StringBuilder out = new StringBuilder();
    Map<Alignment, Integer> lines = new IdentityHashMap<>();
    int line = 0;
    int position = 0;
    for (int i = 0; i < leaves.size(); i++) {
      Leaf leaf = leaves.get(i);
      TextRange leafRange = leaf.myBlock.getTextRange();
      int start = leafRange.getStartOffset();
      int end = leafRange.getEndOffset();
      if (start < position || end > text.length()) continue;
      CharSequence old = text.subSequence(position, start);
      // the indent that leads into a range to reformat is left, unless lines are indented or the range is empty; the white
      // space after the range is left, unless there is none between the tokens
      boolean inRange = i > 0 && start >= range.getStartOffset() && isWhitespace(old)
                        && (position < range.getEndOffset() || position == range.getEndOffset() && (range.isEmpty() || position == start))
                        && (start > range.getStartOffset() || position == start || indentOnly || range.isEmpty());
      leaf.myStartsLine = false;
      String whitespace = inRange ? whitespace(out, old, leaf, indentOnly) : null;
      line += count(whitespace != null ? whitespace : old, '\n');
      List<Alignment> alignments = new ArrayList<>();
      for (Block block : leaf.myStarting) {
        Alignment a = block.getAlignment();
        if (a != null && !Integer.valueOf(line).equals(lines.put(a, line))) alignments.add(a);
      }
      String before = whitespace != null ? whitespace : old.toString();
      out.append(before);
      int column = column(out, out.length(), false);
      int target = 0;
      // The anchor is never read here, so RIGHT alignments line up left edges, unlike the
      // platform's formatter.
      for (Alignment a : alignments) {
        if (a.allowsBackwardShift() || farthest.containsKey(a)) target = Math.max(target, myColumns.getOrDefault(a, 0));
      }
      if (target > column && inRange && !indentOnly
          && (whitespace != null || leaf.mySpacingBefore == null || !leaf.mySpacingBefore.isReadOnly())) {
        whitespace = before + " ".repeat(target - column);
        out.append(" ".repeat(target - column));
        column = target;
      }
      if (whitespace != null && !whitespace.contentEquals(old)) {
        ranges.add(new TextRange(position, start));
        replacements.add(whitespace);
      }
      leaf.myNewStart = out.length();
      leaf.myStartsLine = column(out, out.length(), true) == column;
      for (Alignment a : alignments) {
        if (a.allowsBackwardShift()) farthest.merge(a, column, Math::max);
        else farthest.putIfAbsent(a, column);
        myColumns.putIfAbsent(a, column);
      }
      out.append(text, start, end);
      line += count(text.subSequence(start, end), '\n');
      position = end;
    }
  }

  /**
   * The new whitespace before the leaf, or null to keep the old. A leaf that ends with a line break (as a heredoc's
   * body does) has broken the line already: that break counts as the whitespace's first.
   */
  private String whitespace(CharSequence out, CharSequence old, Leaf leaf, boolean indentOnly) {
    boolean broken = out.length() > 0 && out.charAt(out.length() - 1) == '\n';
    int oldLineFeeds = count(old, '\n') + (broken ? 1 : 0);
    Spacing spacing = leaf.mySpacingBefore;
    boolean wrap = false;
    for (Block block : leaf.myStarting) {
      Wrap w = block.getWrap();
      // Only ALWAYS wraps are applied here; the platform's formatter also wraps as-needed and
      // chop-down blocks past the right margin.
      if (w != null && w.getType() == WrapType.ALWAYS) {
        boolean seen = !myWrapsSeen.add(w);
        wrap |= seen || w.isWrapFirstElement();
      }
    }
    if (spacing != null && spacing.isReadOnly()) return null;
    int lineFeeds = oldLineFeeds;
    if (!indentOnly && spacing != null) {
      lineFeeds = spacing.getMinLineFeeds();
      if (spacing.shouldKeepLineFeeds() && oldLineFeeds > lineFeeds) {
        lineFeeds = Math.max(lineFeeds, Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1));
      }
      if (wrap) lineFeeds = Math.max(lineFeeds, 1);
    }
    if (broken) lineFeeds = Math.max(lineFeeds, 1);
    if (lineFeeds > 0) {
      leaf.myStartsLine = true;
      return "\n".repeat(lineFeeds - (broken ? 1 : 0)) + indentText(indent(out, leaf.myBlock));
    }
    if (indentOnly || spacing == null) return null;
    int spaces = Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), old.length()));
    return " ".repeat(spaces);
  }
}
