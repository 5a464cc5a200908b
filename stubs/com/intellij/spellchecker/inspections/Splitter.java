// Stand-in for the spell checker's com.intellij.spellchecker.inspections.Splitter.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.Consumer;

/** Splits the range of a text into the ranges of the words to check. */
public interface Splitter {
  void split(String text, TextRange range, Consumer<TextRange> consumer);
}
