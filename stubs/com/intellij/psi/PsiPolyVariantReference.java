// Stand-in for the host platform's com.intellij.psi.PsiPolyVariantReference.
package com.intellij.psi;

/** A reference that may resolve to several elements. */
public interface PsiPolyVariantReference extends PsiReference {
  ResolveResult[] multiResolve(boolean incompleteCode);
}
