// Stand-in for the host platform's com.intellij.usages.PsiElementUsageTarget.
package com.intellij.usages;

import com.intellij.psi.PsiElement;

/** A usage target that is a PSI element. */
public interface PsiElementUsageTarget extends UsageTarget {
  PsiElement getElement();
}
