// Stand-in for the host platform's com.intellij.psi.PsiReferenceBase.
package com.intellij.psi;

public class PsiReferenceBase<T> {
}
