// Stand-in for the host platform's com.intellij.openapi.util.Comparing.
package com.intellij.openapi.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Comparing {
  private Comparing() {
  }

  public static <T> boolean equal(T a, T b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    if (a instanceof Object[] && b instanceof Object[]) return Arrays.deepEquals((Object[])a, (Object[])b);
    return a.equals(b);
  }

  public static boolean equal(String a, String b, boolean caseSensitive) {
    if (a == null || b == null) return a == b;
    return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }

  public static boolean equal(CharSequence a, CharSequence b, boolean caseSensitive) {
    if (a == null || b == null) return a == b;
    return equal(a.toString(), b.toString(), caseSensitive);
  }

  public static boolean strEqual(String a, String b) {
    return strEqual(a, b, true);
  }

  /** Equal, taking null as the empty string. */
  public static boolean strEqual(String a, String b, boolean caseSensitive) {
    return equal(a == null ? "" : a, b == null ? "" : b, caseSensitive);
  }

  public static <T> boolean haveEqualElements(java.util.Collection<? extends T> a, java.util.Collection<? extends T> b) {
    if (a.size() != b.size()) return false;
    Set<T> set = new HashSet<>(a);
    return set.containsAll(b) && new HashSet<>(b).containsAll(a);
  }

  public static <T extends Comparable<? super T>> int compare(T a, T b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return a.compareTo(b);
  }

  public static int compare(int a, int b) {
    return Integer.compare(a, b);
  }

  public static int compare(long a, long b) {
    return Long.compare(a, b);
  }

  public static int compare(boolean a, boolean b) {
    return Boolean.compare(a, b);
  }
}
