// Stand-in for the spell checker's com.intellij.spellchecker.inspections.BaseSplitter.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.Consumer;

/** Helpers shared by the splitters. */
public abstract class BaseSplitter implements Splitter {
  public static final int MIN_RANGE_LENGTH = 3;

  /** The part from start to end (relative to the range's start) of the range. */
  public static TextRange subRange(TextRange range, int start, int end) {
    int base = startOf(range);
    return new TextRange(base + start, base + end);
  }

  protected static int startOf(TextRange range) {
    return range.getStartOffset();
  }

  protected static int endOf(TextRange range) {
    return range.getEndOffset();
  }

  /** Hands the range on when it is long enough to be worth checking. */
  protected static void addWord(Consumer<TextRange> consumer, boolean ignore, TextRange found) {
    if (found == null || ignore) return;
    if (endOf(found) - startOf(found) < MIN_RANGE_LENGTH) return;
    consumer.consume(found);
  }
}
