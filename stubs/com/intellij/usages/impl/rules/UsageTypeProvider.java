// Stand-in for the host platform's com.intellij.usages.impl.rules.UsageTypeProvider.
package com.intellij.usages.impl.rules;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/** Says what kind of usage an element is, or null to let another provider answer. */
public interface UsageTypeProvider {
  ExtensionPointName<UsageTypeProvider> EP_NAME = ExtensionPointName.create("com.intellij.usageTypeProvider");

  UsageType getUsageType(PsiElement element);
}
