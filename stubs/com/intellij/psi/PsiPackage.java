// Stand-in for the host platform's com.intellij.psi.PsiPackage.
package com.intellij.psi;

public class PsiPackage {
}
