// Stand-in for the host platform's com.intellij.find.findUsages.PsiElement2UsageTargetAdapter.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usages.PsiElementUsageTarget;

/** A PSI element as a usage target. */
public class PsiElement2UsageTargetAdapter implements PsiElementUsageTarget {
  private final PsiElement myElement;

  public PsiElement2UsageTargetAdapter(PsiElement element) {
    myElement = element;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValid() {
    return myElement != null && myElement.isValid();
  }

  @Override
  public String getName() {
    return myElement instanceof PsiNamedElement ? ((PsiNamedElement)myElement).getName() : null;
  }
}
