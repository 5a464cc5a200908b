// Stand-in for the host platform's com.intellij.psi.codeStyle.NameUtil.
package com.intellij.psi.codeStyle;

import com.intellij.util.text.Matcher;

import java.util.regex.Pattern;

/** Name matching by camel humps. */
public final class NameUtil {
  private NameUtil() {
  }

  /**
   * A regular expression for the pattern: its first exactPrefixLen characters as they are, then each
   * upper-case letter (or, when allowed, any letter) starting a new hump of the name.
   */
  public static String buildRegexp(String pattern, int exactPrefixLen, boolean allowToUpper, boolean allowToLower) {
    StringBuilder buffer = new StringBuilder("^");
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (i < exactPrefixLen) {
        buffer.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        continue;
      }
      if (c == '*') {
        buffer.append(".*");
      }
      else if (Character.isUpperCase(c) && i > 0) {
        buffer.append("[a-z0-9_$]*");
        buffer.append(allowToLower ? "[" + c + Character.toLowerCase(c) + "]" : java.util.regex.Pattern.quote(String.valueOf(c)));
      }
      else if (Character.isLetter(c) && allowToUpper) {
        buffer.append("[").append(c).append(Character.toUpperCase(c)).append("]");
      }
      else {
        buffer.append(java.util.regex.Pattern.quote(String.valueOf(c)));
      }
    }
    buffer.append(".*");
    return buffer.toString();
  }

  public static MatcherBuilder buildMatcher(String pattern) {
    return new MatcherBuilder(pattern);
  }

  /** Builds a matcher for a pattern ('*' matches anything; capitals start humps; case ignored). */
  public static final class MatcherBuilder {
    private final String myPattern;

    public MatcherBuilder(String pattern) {
      myPattern = pattern;
    }

    public Matcher build() {
      Pattern regexp = Pattern.compile(buildRegexp(myPattern, 0, true, true), Pattern.CASE_INSENSITIVE);
      return name -> regexp.matcher(name).matches();
    }
  }
}
