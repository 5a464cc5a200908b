// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.analysis.HighlightMessageUtil.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiSubstitutor;

/** Names of elements for highlighting messages. */
public class HighlightMessageUtil {
  /**
   * The substitutor is ignored and only a plain name is given here; the platform formats classes
   * and methods with their type parameters and signatures.
   */
  public static String getSymbolName(PsiElement symbol, PsiSubstitutor substitutor) {
    return symbol instanceof PsiNamedElement ? ((PsiNamedElement)symbol).getName() : null;
  }
}
