// Stand-in for the host platform's com.intellij.psi.HierarchicalMethodSignature (Java PSI).
package com.intellij.psi;

import com.intellij.psi.util.MethodSignatureBackedByPsiMethod;

import java.util.List;

/** A method's signature with the signatures of the methods it overrides. */
public interface HierarchicalMethodSignature extends MethodSignatureBackedByPsiMethod {
  List<HierarchicalMethodSignature> getSuperSignatures();
}
