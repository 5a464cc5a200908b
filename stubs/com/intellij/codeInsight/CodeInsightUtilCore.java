// Stand-in for the host platform's com.intellij.codeInsight.CodeInsightUtilCore.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

/** PSI helpers for code generation. */
public class CodeInsightUtilCore {
  /**
   * Finishes postponed formatting around the element and gives the element back. The stand-in host
   * formats nothing later, so the element stays as it is.
   */
  public static <T extends PsiElement> T forcePsiPostprocessAndRestoreElement(T element) {
    return element;
  }
}
