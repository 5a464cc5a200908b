// Stand-in for the host platform's com.intellij.lang.cacheBuilder.WordsScanner.
package com.intellij.lang.cacheBuilder;

import com.intellij.util.Processor;

/** Splits a file's text into the words that find usages looks up. */
public interface WordsScanner {
  void processWords(CharSequence fileText, Processor<? super WordOccurrence> processor);
}
