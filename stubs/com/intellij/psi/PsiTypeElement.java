// Stand-in for the host platform's com.intellij.psi.PsiTypeElement.
package com.intellij.psi;

public class PsiTypeElement {
}
