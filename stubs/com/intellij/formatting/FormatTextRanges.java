// Stand-in for the host platform's com.intellij.formatting.FormatTextRanges.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

/** The ranges of a file to format. */
public class FormatTextRanges {
  private final List<TextRange> myRanges = new ArrayList<>();

  public FormatTextRanges() {
  }

  public FormatTextRanges(TextRange range, boolean processHeadingWhitespace) {
    add(range, processHeadingWhitespace);
  }

  public void add(TextRange range, boolean processHeadingWhitespace) {
    // processHeadingWhitespace is dropped here, unlike the platform.
    myRanges.add(range);
  }

  public boolean isEmpty() {
    return myRanges.isEmpty();
  }
}
