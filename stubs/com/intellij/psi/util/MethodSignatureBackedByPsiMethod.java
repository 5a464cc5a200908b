// Stand-in for the host platform's com.intellij.psi.util.MethodSignatureBackedByPsiMethod (Java PSI).
package com.intellij.psi.util;

import com.intellij.psi.PsiMethod;

/** A signature of a known method. */
public interface MethodSignatureBackedByPsiMethod extends MethodSignature {
  PsiMethod getMethod();
}
