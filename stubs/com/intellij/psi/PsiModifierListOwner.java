// Stand-in for the host platform's com.intellij.psi.PsiModifierListOwner.
package com.intellij.psi;

public class PsiModifierListOwner {
}
