// Stand-in for the host platform's com.intellij.psi.PsiComment.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

/** A comment in the code. */
public interface PsiComment extends PsiElement {
  IElementType getTokenType();
}
