// Stand-in for the host platform's com.intellij.psi.PsiDirectory.
package com.intellij.psi;

public class PsiDirectory {
}
