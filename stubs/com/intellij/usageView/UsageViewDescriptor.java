// Stand-in for the host platform's com.intellij.usageView.UsageViewDescriptor.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

/** What a refactoring's usage preview shows: the elements refactored and how its usages are named. */
public interface UsageViewDescriptor {
  PsiElement[] getElements();

  String getProcessedElementsHeader();

  String getCodeReferencesText(int usagesCount, int filesCount);
}
