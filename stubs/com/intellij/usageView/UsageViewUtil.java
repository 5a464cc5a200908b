// Stand-in for the host platform's com.intellij.usageView.UsageViewUtil.
package com.intellij.usageView;

import com.intellij.codeInsight.HostCalls;
import com.intellij.psi.PsiElement;

/** Names of elements for the usage view. */
public class UsageViewUtil {
  /** The element's name when it has one, else its text. */
  public static String getShortName(PsiElement element) {
    if (element == null) return "";
    try {
      Object name = HostCalls.call(element, "getName");
      if (name != null) return name.toString();
    }
    catch (IllegalStateException noName) {
      // not a named element
    }
    Object text = HostCalls.call(element, "getText");
    return text == null ? "" : text.toString();
  }
}
