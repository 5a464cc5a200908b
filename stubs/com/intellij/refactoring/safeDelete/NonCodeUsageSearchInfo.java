// Stand-in for the host platform's com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo.
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

/** How to look for text usages of deleted elements: which places are themselves deleted, and where to look. */
public class NonCodeUsageSearchInfo {
  private final Condition<PsiElement> myInsideDeletedCondition;
  private final PsiElement[] myElementsToSearch;

  public NonCodeUsageSearchInfo(Condition<PsiElement> insideDeletedCondition, PsiElement... elementsToSearch) {
    myInsideDeletedCondition = insideDeletedCondition;
    myElementsToSearch = elementsToSearch;
  }

  public PsiElement[] getElementsToSearch() {
    return myElementsToSearch;
  }
}
