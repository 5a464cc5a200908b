// Stand-in for the host platform's com.intellij.psi.PsiReferenceRegistrar.
package com.intellij.psi;

public class PsiReferenceRegistrar {
}
