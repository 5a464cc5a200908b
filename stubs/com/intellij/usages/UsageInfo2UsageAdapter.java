// Stand-in for the host platform's com.intellij.usages.UsageInfo2UsageAdapter.
package com.intellij.usages;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.rules.PsiElementUsage;

/** A usage view entry for a usage info. */
public class UsageInfo2UsageAdapter implements PsiElementUsage {
  private final UsageInfo myUsageInfo;

  public UsageInfo2UsageAdapter(UsageInfo usageInfo) {
    myUsageInfo = usageInfo;
  }

  public UsageInfo getUsageInfo() {
    return myUsageInfo;
  }

  @Override
  public PsiElement getElement() {
    return myUsageInfo.getElement();
  }

  @Override
  public boolean isNonCodeUsage() {
    return myUsageInfo.isNonCodeUsage;
  }

  @Override
  public boolean isValid() {
    return myUsageInfo.isValid();
  }

  /**
   * Goes only to the element itself and ignores the usage's range within it, and does nothing for
   * an element that is not navigatable; the host's adapter opens the file at the usage.
   */
  @Override
  public void navigate(boolean requestFocus) {
    PsiElement element = getElement();
    if (element instanceof NavigatablePsiElement) ((NavigatablePsiElement)element).navigate(requestFocus);
  }
}
