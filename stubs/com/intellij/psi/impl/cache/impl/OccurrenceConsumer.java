// Stand-in for the host platform's com.intellij.psi.impl.cache.impl.OccurrenceConsumer.
package com.intellij.psi.impl.cache.impl;

import java.util.HashMap;
import java.util.Map;

/** Counts the words found while indexing, by where they occur, and the to-do items. */
public class OccurrenceConsumer {
  private final Map<String, Integer> myWords = new HashMap<>();
  private int myTodoCount;

  public void addOccurrence(CharSequence text, int start, int end, int occurrenceMask) {
    myWords.merge(text.subSequence(start, end).toString(), occurrenceMask, (a, b) -> a | b);
  }

  public void incTodoOccurrence() {
    myTodoCount++;
  }

  public Map<String, Integer> getWords() {
    return myWords;
  }

  public int getTodoCount() {
    return myTodoCount;
  }
}
