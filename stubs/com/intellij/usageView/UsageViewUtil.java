// Stand-in for the host platform's com.intellij.usageView.UsageViewUtil.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

/** Names of elements for the usage view. */
public class UsageViewUtil {
  /** The element's name when it has one, else its text. */
  public static String getShortName(PsiElement element) {
    if (element == null) return "";
    if (element instanceof PsiNamedElement) {
      String name = ((PsiNamedElement)element).getName();
      if (name != null) return name;
    }
    String text = element.getText();
    return text == null ? "" : text;
  }
}
