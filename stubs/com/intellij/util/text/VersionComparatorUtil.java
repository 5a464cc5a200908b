// Stand-in for the host platform's com.intellij.util.text.VersionComparatorUtil.
package com.intellij.util.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Compares version strings token by token. Numbers compare by value; words by their kind (snapshot, milestone,
 * alpha, beta, rc come before the release, sp and patch after it); a missing token counts as the release.
 */
public class VersionComparatorUtil {
  public enum VersionTokenType {
    SNAP(10, "snap", "snapshot", "dev"),
    M(20, "m", "milestone"),
    EAP(25, "eap"),
    PRE(25, "pre", "preview"),
    ALPHA(30, "alpha", "a"),
    BETA(40, "beta", "b"),
    RC(50, "rc", "cr"),
    _WORD(55),
    _EMPTY(60),
    FINAL(60, "final", "release", "ga", "stable"),
    SP(70, "sp"),
    PATCH(80, "patch", "p"),
    _DIGITS(100);

    private final int myPriority;
    private final String[] myNames;

    VersionTokenType(int priority, String... names) {
      myPriority = priority;
      myNames = names;
    }

    public int getPriority() {
      return myPriority;
    }

    public static VersionTokenType lookup(String token) {
      if (token == null || token.isEmpty()) return _EMPTY;
      if (Character.isDigit(token.charAt(0))) return _DIGITS;
      String lower = token.toLowerCase(Locale.ENGLISH);
      for (VersionTokenType type : values()) {
        for (String name : type.myNames) {
          if (name.equals(lower)) return type;
        }
      }
      return _WORD;
    }
  }

  private static List<String> tokens(String version) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    int kind = 0;
    for (char c : version.toCharArray()) {
      int k = Character.isDigit(c) ? 1 : Character.isLetter(c) ? 2 : 0;
      if (k != kind && current.length() > 0) {
        result.add(current.toString());
        current.setLength(0);
      }
      if (k != 0) current.append(c);
      kind = k;
    }
    if (current.length() > 0) result.add(current.toString());
    return result;
  }

  public static int compare(String v1, String v2) {
    return compare(v1, v2, token -> VersionTokenType.lookup(token).getPriority());
  }

  public static int compare(String v1, String v2, Function<? super String, Integer> tokenPriorityProvider) {
    if (v1 == null) return v2 == null ? 0 : -1;
    if (v2 == null) return 1;
    List<String> t1 = tokens(v1);
    List<String> t2 = tokens(v2);
    for (int i = 0; i < Math.max(t1.size(), t2.size()); i++) {
      String a = i < t1.size() ? t1.get(i) : null;
      String b = i < t2.size() ? t2.get(i) : null;
      int pa = tokenPriorityProvider.apply(a);
      int pb = tokenPriorityProvider.apply(b);
      if (pa != pb) return Integer.compare(pa, pb);
      if (a == null || b == null) continue;
      boolean digits = Character.isDigit(a.charAt(0)) && Character.isDigit(b.charAt(0));
      int c = digits ? new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b)) : a.compareToIgnoreCase(b);
      if (c != 0) return c;
    }
    return 0;
  }

  public static String max(String v1, String v2) {
    return compare(v1, v2) >= 0 ? v1 : v2;
  }

  public static String min(String v1, String v2) {
    return compare(v1, v2) <= 0 ? v1 : v2;
  }
}
