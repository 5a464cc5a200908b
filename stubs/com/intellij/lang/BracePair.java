// Stand-in for the host platform's com.intellij.lang.BracePair.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

/** An opening and a closing brace token; a structural pair bounds a construct. */
public class BracePair {
  private final IElementType myLeftBrace;
  private final IElementType myRightBrace;
  private final boolean myStructural;

  public BracePair(IElementType leftBrace, IElementType rightBrace, boolean structural) {
    myLeftBrace = leftBrace;
    myRightBrace = rightBrace;
    myStructural = structural;
  }
}
