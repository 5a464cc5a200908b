// Stand-in for the host platform's com.intellij.formatting.Spacing.
package com.intellij.formatting;

/** The whitespace wanted between two blocks: spaces, line feeds, and what of the old breaks to keep. */
public class Spacing {
  /**
   * No method hands out this constant, and createSpacing always passes false, so isReadOnly is
   * false for every Spacing built here, unlike the platform, which offers
   * Spacing.getReadOnlySpacing.
   */
  private static final Spacing READ_ONLY = new Spacing(0, Integer.MAX_VALUE, 0, true, Integer.MAX_VALUE, true);

  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;
  private final boolean myReadOnly;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines, boolean readOnly) {
    myMinSpaces = minSpaces;
    myMaxSpaces = Math.max(minSpaces, maxSpaces);
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
    myReadOnly = readOnly;
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, false);
  }

  public int getMinSpaces() {
    return myMinSpaces;
  }

  public int getMaxSpaces() {
    return myMaxSpaces;
  }

  public int getMinLineFeeds() {
    return myMinLineFeeds;
  }

  public boolean shouldKeepLineFeeds() {
    return myKeepLineBreaks;
  }

  public int getKeepBlankLines() {
    return myKeepBlankLines;
  }

  public boolean isReadOnly() {
    return myReadOnly;
  }

  @Override
  public String toString() {
    return "Spacing(" + myMinSpaces + ".." + myMaxSpaces + ", lf " + myMinLineFeeds + ", keep " + myKeepLineBreaks + "/" + myKeepBlankLines + ")";
  }
}
