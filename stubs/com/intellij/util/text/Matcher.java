// Stand-in for the host platform's com.intellij.util.text.Matcher.
package com.intellij.util.text;

/** Says whether a name matches a pattern. */
@FunctionalInterface
public interface Matcher {
  boolean matches(String name);
}
