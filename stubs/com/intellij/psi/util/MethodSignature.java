// Stand-in for the host platform's com.intellij.psi.util.MethodSignature (Java PSI).
package com.intellij.psi.util;

import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;

/** A method's name and parameter types. */
public interface MethodSignature {
  String getName();

  PsiType[] getParameterTypes();

  PsiSubstitutor getSubstitutor();
}
