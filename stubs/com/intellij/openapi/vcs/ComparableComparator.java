// Stand-in for the host platform's com.intellij.openapi.vcs.ComparableComparator.
package com.intellij.openapi.vcs;

import java.util.Comparator;

/** Compares comparable values in their natural order (nulls first). */
public class ComparableComparator<T extends Comparable<? super T>> implements Comparator<T> {
  @Override
  public int compare(T a, T b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return a.compareTo(b);
  }

  /** The reverse order. */
  public static class Descending<T extends Comparable<? super T>> implements Comparator<T> {
    @Override
    public int compare(T a, T b) {
      return new ComparableComparator<T>().compare(b, a);
    }
  }
}
