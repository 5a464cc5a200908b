// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.analysis.HighlightMessageUtil.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.codeInsight.HostCalls;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiSubstitutor;

/** Names of elements for highlighting messages. */
public class HighlightMessageUtil {
  public static String getSymbolName(PsiElement symbol, PsiSubstitutor substitutor) {
    if (symbol == null) return null;
    Object name = HostCalls.call(symbol, "getName");
    return name == null ? null : name.toString();
  }
}
