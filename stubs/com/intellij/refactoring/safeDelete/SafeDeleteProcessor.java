// Stand-in for the host platform's com.intellij.refactoring.safeDelete.SafeDeleteProcessor.
package com.intellij.refactoring.safeDelete;

import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageInfo;

import java.util.List;

/** Safe delete's common steps. */
public class SafeDeleteProcessor {
  /** True for elements inside (or equal to) one of the elements being deleted. */
  public static Condition<PsiElement> getDefaultInsideDeletedCondition(PsiElement[] elements) {
    return new Condition<PsiElement>() {
      public boolean value(PsiElement usage) {
        return isInside(usage, elements);
      }
    };
  }

  public static boolean isInside(PsiElement place, PsiElement[] ancestors) {
    for (PsiElement ancestor : ancestors) {
      if (PsiTreeUtil.isAncestor(ancestor, place, false)) return true;
    }
    return false;
  }

  /** Adds a usage for every reference to the element that is not inside an element being deleted. */
  public static void findGenericElementUsages(PsiElement element, List<UsageInfo> usages, PsiElement[] allElementsToDelete) {
    for (PsiReference ref : ReferencesSearch.search(element).findAll()) {
      if (!isInside(ref.getElement(), allElementsToDelete)) usages.add(new UsageInfo(ref));
    }
  }
}
