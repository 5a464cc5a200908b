// Stand-in for the host platform's com.intellij.formatting.Alignment.
package com.intellij.formatting;

/** Blocks with the same alignment start at the same column. */
public class Alignment {
  /** Which edge of the blocks is aligned. */
  public enum Anchor {
    LEFT, RIGHT
  }

  private final boolean myAllowBackwardShift;
  private final Anchor myAnchor;
  private final Alignment myParent;

  private Alignment(boolean allowBackwardShift, Anchor anchor, Alignment parent) {
    myAllowBackwardShift = allowBackwardShift;
    myAnchor = anchor;
    myParent = parent;
  }

  public static Alignment createAlignment() {
    return new Alignment(false, Anchor.LEFT, null);
  }

  public static Alignment createAlignment(boolean allowBackwardShift) {
    return new Alignment(allowBackwardShift, Anchor.LEFT, null);
  }

  public static Alignment createAlignment(boolean allowBackwardShift, Anchor anchor) {
    return new Alignment(allowBackwardShift, anchor, null);
  }

  public Anchor getAnchor() {
    return myAnchor;
  }

  /** Whether the first block with the alignment may move right to the others; else they go to its column. */
  boolean allowsBackwardShift() {
    return myAllowBackwardShift;
  }
}
