// Stand-in for the host platform's com.intellij.find.findUsages.PsiElement2UsageTargetAdapter.
package com.intellij.find.findUsages;

import com.intellij.codeInsight.HostCalls;
import com.intellij.psi.PsiElement;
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
    return myElement != null && Boolean.TRUE.equals(HostCalls.call(myElement, "isValid"));
  }

  @Override
  public String getName() {
    Object name = myElement == null ? null : HostCalls.call(myElement, "getName");
    return name == null ? null : name.toString();
  }
}
