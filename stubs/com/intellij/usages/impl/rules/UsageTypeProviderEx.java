// Stand-in for the host platform's com.intellij.usages.impl.rules.UsageTypeProviderEx.
package com.intellij.usages.impl.rules;

import com.intellij.psi.PsiElement;
import com.intellij.usages.UsageTarget;

/** A usage type provider that also sees the targets searched for. */
public interface UsageTypeProviderEx extends UsageTypeProvider {
  UsageType getUsageType(PsiElement element, UsageTarget[] targets);
}
