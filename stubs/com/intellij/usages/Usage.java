// Stand-in for the host platform's com.intellij.usages.Usage.
package com.intellij.usages;

/** One found usage, as the usage view shows it. */
public interface Usage {
  Usage[] EMPTY_ARRAY = new Usage[0];

  boolean isValid();

  default void navigate(boolean requestFocus) {
  }
}
