// Stand-in for the host platform's com.intellij.util.text.CharSequenceHashingStrategy.
package com.intellij.util.text;

import gnu.trove.TObjectHashingStrategy;

/** Hashing of char sequences by their content, with or without case. */
public class CharSequenceHashingStrategy implements TObjectHashingStrategy<CharSequence> {
  public static final CharSequenceHashingStrategy CASE_SENSITIVE = new CharSequenceHashingStrategy(true);
  public static final CharSequenceHashingStrategy CASE_INSENSITIVE = new CharSequenceHashingStrategy(false);

  private final boolean myCaseSensitive;

  private CharSequenceHashingStrategy(boolean caseSensitive) {
    myCaseSensitive = caseSensitive;
  }

  @Override
  public int computeHashCode(CharSequence s) {
    return s == null ? 0 : (myCaseSensitive ? s.toString() : s.toString().toLowerCase(java.util.Locale.ENGLISH)).hashCode();
  }

  @Override
  public boolean equals(CharSequence a, CharSequence b) {
    if (a == null || b == null) return a == b;
    return myCaseSensitive ? a.toString().contentEquals(b) : a.toString().equalsIgnoreCase(b.toString());
  }
}
