// Stand-in for the host platform's com.intellij.refactoring.listeners.RefactoringElementListener.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

/** Hears that an element was moved or renamed. */
public interface RefactoringElementListener {
  void elementMoved(PsiElement newElement);

  void elementRenamed(PsiElement newElement);
}
