package org.jetbrains.plugins.slim;

import java.util.List;

/**
 * Holds an indent width together with the position where that indent begins.
 */
public final class IndentInfo {
  private final int myPosition;
  private final int myIndent;

  public IndentInfo(final int indent, final int position) {
    myIndent = indent;
    myPosition = position;
  }

  public int getPosition() {
    return myPosition;
  }

  public int getIndent() {
    return myIndent;
  }

  @Override
  public String toString() {
    return "Position: " + myPosition + " Indent: " + myIndent;
  }

  /**
   * Expects entries in ascending position order and returns the indent of the last entry at or
   * before position. For example, with (indent 2 at 0) and (indent 4 at 10), position 5 gives 2
   * and position 10 gives 4. A position before the first entry, or an empty list, gives 0.
   */
  public static int getIndent(final List<IndentInfo> indents, final int position) {
    int indent = 0;
    for (IndentInfo indentInfo : indents) {
      if (indentInfo.getPosition() > position) {
        return indent;
      }
      indent = indentInfo.getIndent();
    }

    return indent;
  }
}
