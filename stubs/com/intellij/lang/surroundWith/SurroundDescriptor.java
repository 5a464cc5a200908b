// Stand-in for the host platform's com.intellij.lang.surroundWith.SurroundDescriptor.
package com.intellij.lang.surroundWith;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A language's surrounders and the elements they can surround ("lang.surroundDescriptor"). */
public interface SurroundDescriptor {
  PsiElement[] getElementsToSurround(PsiFile file, int startOffset, int endOffset);

  Surrounder[] getSurrounders();

  boolean isExclusive();
}
