// Stand-in for the host platform's com.intellij.codeInsight.lookup.CharFilter.
package com.intellij.codeInsight.lookup;

/** Decides what a typed character does to the shown completion list. */
public abstract class CharFilter {
  public enum Result {
    ADD_TO_PREFIX,
    SELECT_ITEM_AND_FINISH_LOOKUP,
    HIDE_LOOKUP
  }

  /** The result for the character, or null to let the next filter decide. */
  public abstract Result acceptChar(char c, int prefixLength, Lookup lookup);
}
