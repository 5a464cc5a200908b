// Stand-in for the host platform's com.intellij.refactoring.listeners.RefactoringElementListenerComposite.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** Passes each event on to all the listeners it holds. */
public class RefactoringElementListenerComposite implements RefactoringElementListener {
  private final List<RefactoringElementListener> myListeners = new ArrayList<>();

  public void addListener(RefactoringElementListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void elementMoved(PsiElement newElement) {
    for (RefactoringElementListener listener : myListeners) listener.elementMoved(newElement);
  }

  @Override
  public void elementRenamed(PsiElement newElement) {
    for (RefactoringElementListener listener : myListeners) listener.elementRenamed(newElement);
  }
}
