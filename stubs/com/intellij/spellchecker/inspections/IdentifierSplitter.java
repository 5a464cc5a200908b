// Stand-in for the spell checker's com.intellij.spellchecker.inspections.IdentifierSplitter.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.Consumer;

/** Splits an identifier into words at underscores, digits and camel-case humps. */
public class IdentifierSplitter extends BaseSplitter {
  private static final IdentifierSplitter INSTANCE = new IdentifierSplitter();

  public static IdentifierSplitter getInstance() {
    return INSTANCE;
  }

  @Override
  public void split(String text, TextRange range, Consumer<TextRange> consumer) {
    if (text == null) return;
    int base = startOf(range);
    int end = endOf(range);
    int wordStart = -1;
    for (int i = base; i <= end; i++) {
      char c = i < end ? text.charAt(i) : '_';
      boolean letter = Character.isLetter(c);
      boolean hump = letter && wordStart >= 0 && Character.isUpperCase(c) && Character.isLowerCase(text.charAt(i - 1));
      if (!letter || hump) {
        if (wordStart >= 0) addWord(consumer, false, subRange(range, wordStart - base, i - base));
        wordStart = letter ? i : -1;
      }
      else if (wordStart < 0) {
        wordStart = i;
      }
    }
  }
}
