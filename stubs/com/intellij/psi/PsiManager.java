// Stand-in for the host platform's com.intellij.psi.PsiManager.
package com.intellij.psi;

public class PsiManager {
}
