// Stand-in for the host platform's com.intellij.ui.SpeedSearchComparator.
package com.intellij.ui;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

/** Matches typed speed search text against an element's text: the pattern's characters in order, ignoring case. */
public class SpeedSearchComparator {
  /** The ranges of the text that the pattern's characters match, or null if the text does not match. */
  public Iterable<TextRange> matchingFragments(String pattern, String text) {
    if (pattern == null || text == null) return null;
    String lowerText = text.toLowerCase();
    String lowerPattern = pattern.toLowerCase();
    List<TextRange> ranges = new ArrayList<>();
    int at = 0;
    for (int i = 0; i < lowerPattern.length(); i++) {
      int found = lowerText.indexOf(lowerPattern.charAt(i), at);
      if (found < 0) return null;
      if (!ranges.isEmpty() && ranges.get(ranges.size() - 1).getEndOffset() == found) {
        TextRange last = ranges.remove(ranges.size() - 1);
        ranges.add(new TextRange(last.getStartOffset(), found + 1));
      }
      else {
        ranges.add(new TextRange(found, found + 1));
      }
      at = found + 1;
    }
    return ranges;
  }
}
