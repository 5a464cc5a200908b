// Stand-in for the host platform's com.intellij.codeInsight.completion.OffsetKey.
package com.intellij.codeInsight.completion;

/** A named offset in an {@link OffsetMap}. */
public final class OffsetKey {
  private final String myName;

  private OffsetKey(String name) {
    myName = name;
  }

  public static OffsetKey create(String name) {
    return new OffsetKey(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}
