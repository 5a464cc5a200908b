// Stand-in for the host platform's com.intellij.refactoring.rename.UnresolvableCollisionUsageInfo.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

/** A usage that the rename would break: shown as a conflict with a description. */
public abstract class UnresolvableCollisionUsageInfo extends UsageInfo {
  private final PsiElement myReferencedElement;

  public UnresolvableCollisionUsageInfo(PsiElement element, PsiElement referencedElement) {
    super(element);
    myReferencedElement = referencedElement;
  }

  public abstract String getDescription();
}
