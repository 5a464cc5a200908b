// Stand-in for the host platform's com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegateBase.
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.Collection;

/** A safe delete delegate that may limit its search to a module. */
public abstract class SafeDeleteProcessorDelegateBase implements SafeDeleteProcessorDelegate {
  public abstract Collection<? extends PsiElement> getElementsToSearch(PsiElement element, Module module,
                                                                       Collection<PsiElement> allElementsToDelete);

  @Override
  public Collection<? extends PsiElement> getElementsToSearch(PsiElement element, Collection<PsiElement> allElementsToDelete) {
    return getElementsToSearch(element, null, allElementsToDelete);
  }
}
