// Stand-in for the spell checker's com.intellij.spellchecker.inspections.WordSplitter.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.Consumer;

/** Takes a range as one word, when it is made of letters. */
public class WordSplitter extends BaseSplitter {
  private static final WordSplitter INSTANCE = new WordSplitter();

  public static WordSplitter getInstance() {
    return INSTANCE;
  }

  @Override
  public void split(String text, TextRange range, Consumer<TextRange> consumer) {
    if (text == null) return;
    int start = startOf(range);
    int end = endOf(range);
    while (start < end && !Character.isLetter(text.charAt(start))) start++;
    while (end > start && !Character.isLetter(text.charAt(end - 1))) end--;
    if (end > start) addWord(consumer, false, subRange(range, start - startOf(range), end - startOf(range)));
  }
}
