// Stand-in for the host platform's com.intellij.psi.PsiModifierList.
package com.intellij.psi;

public interface PsiModifierList {
}
