// Stand-in for the host platform's com.intellij.formatting.alignment.AlignmentStrategy.
package com.intellij.formatting.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.psi.tree.IElementType;

/** Gives the alignment for a child by its type and its parent's type. */
public abstract class AlignmentStrategy {
  private static final AlignmentStrategy NULL_STRATEGY = wrap(null);

  public static AlignmentStrategy getNullStrategy() {
    return NULL_STRATEGY;
  }

  /** The same alignment for every child, or for the children of the given types only. */
  public static AlignmentStrategy wrap(Alignment alignment, IElementType... typesToAlign) {
    return new AlignmentStrategy() {
      @Override
      public Alignment getAlignment(IElementType parentType, IElementType childType) {
        if (typesToAlign.length == 0) return alignment;
        for (IElementType type : typesToAlign) {
          if (type == childType) return alignment;
        }
        return null;
      }
    };
  }

  public Alignment getAlignment(IElementType childType) {
    return getAlignment(null, childType);
  }

  public abstract Alignment getAlignment(IElementType parentType, IElementType childType);
}
