/*
 * Composite element of a caller-given type that implements PsiWhiteSpace, so code that checks for
 * PsiWhiteSpace treats the whole subtree as whitespace.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public final class SlimPseudoWhitespaceImpl extends CompositePsiElement implements PsiWhiteSpace {
  public SlimPseudoWhitespaceImpl(@NotNull IElementType tokenType) {
    super(tokenType);
  }
}
