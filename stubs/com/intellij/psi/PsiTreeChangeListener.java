// Stand-in for the host platform's com.intellij.psi.PsiTreeChangeListener.
package com.intellij.psi;

import java.util.EventListener;

/** Told of changes of the PSI. */
public interface PsiTreeChangeListener extends EventListener {
  void beforeChildAddition(PsiTreeChangeEvent event);

  void beforeChildRemoval(PsiTreeChangeEvent event);

  void beforeChildReplacement(PsiTreeChangeEvent event);

  void beforeChildMovement(PsiTreeChangeEvent event);

  void beforeChildrenChange(PsiTreeChangeEvent event);

  void beforePropertyChange(PsiTreeChangeEvent event);

  void childAdded(PsiTreeChangeEvent event);

  void childRemoved(PsiTreeChangeEvent event);

  void childReplaced(PsiTreeChangeEvent event);

  void childrenChanged(PsiTreeChangeEvent event);

  void childMoved(PsiTreeChangeEvent event);

  void propertyChanged(PsiTreeChangeEvent event);
}
