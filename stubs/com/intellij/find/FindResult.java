// Stand-in for the host platform's com.intellij.find.FindResult.
package com.intellij.find;

/** Where a search found its string, if it did. */
public class FindResult {
  public static final FindResult NOT_FOUND = new FindResult(-1, -1);

  private final int myStartOffset;
  private final int myEndOffset;

  public FindResult(int startOffset, int endOffset) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public boolean isStringFound() {
    return myStartOffset >= 0;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }
}
