// Stand-in for the host platform's com.intellij.util.CharTable.
package com.intellij.util;

/** Gives one shared instance of equal texts in a tree. */
public interface CharTable {
  CharSequence intern(CharSequence text);

  default CharSequence intern(CharSequence baseText, int startOffset, int endOffset) {
    return intern(baseText.subSequence(startOffset, endOffset));
  }
}
